/*
 * Builds styled text by chaining calls on a SpanBuilder that owns one SpannableStringBuilder. The
 * append methods add text and attach a span covering exactly the added characters. The Range
 * methods style a given half-open range. Methods taking a Which find a substring through
 * applyMatches and findMatch, and style its first, last or every occurrence. The All methods cover
 * only the text present at call time. Every helper passes SPAN_EXCLUSIVE_EXCLUSIVE, so text later
 * added at a span's edge stays unstyled. applyTo hands the text to a TextView and then empties and
 * drops the buffer, so it must be the last call on a builder.
 */
package com.zaldanex.allclass.lib_basecore.utils;

import android.content.Context;
import android.graphics.MaskFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * <p>Description: 富文本构建工具</p>
 */
public final class SpanUtil {

    /**
     * Each call returns a new, empty builder; builders share no state.
     */
    public static SpanBuilder newBuilder() {
        return new SpanBuilder();
    }

    /**
     * FIRST picks the earliest occurrence, LAST the latest, and ALL every non-overlapping
     * occurrence from left to right.
     */
    public enum Which {FIRST, LAST, ALL}

    /**
     * 构造器.
     */
    public static class SpanBuilder {

        // text to spannify
        private SpannableStringBuilder text;

        /**
         * The buffer starts empty and is set to null by applyTo, after which no other method of
         * this builder can be used.
         */
        public SpanBuilder() {
            text = new SpannableStringBuilder("");
        }

        public SpanBuilder append(CharSequence charSequence) {
            // Appends with no span; because every span here is exclusive at both ends, a span
            // ending at the old end does not grow over this text.
            text.append(charSequence);
            return this;
        }

        public SpanBuilder appendBackgroundColor(String mText, int color) {
            return appendSpan(mText, new BackgroundColorSpan(color), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder appendForegroundColor(String mText, int color) {
            return appendSpan(mText, new ForegroundColorSpan(color), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder appendUnderline(String mText) {
            return appendSpan(mText, new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // operate on the mText as a whole to apply span
        public SpanBuilder applySuperscriptToAll() {
            // The range is fixed at the current length, so text appended afterwards is not
            // superscripted.
            return applySuperscriptRange(0, text.length());
        }

        public SpanBuilder applySubscriptLast(String what) {
            return applySubscript(what, Which.LAST);
        }

        public SpanBuilder applyBackgroundLastIgnoreCase(String what, int color) {
            return applyBackground(what, color, true, Which.LAST);
        }

        public SpanBuilder applyForegroundLastIgnoreCase(String what, int color) {
            return applyForegroundIgnoreCase(what, color, true, Which.LAST);
        }

        public SpanBuilder applyStrikethroughLast(String what) {
            return applyStrikethrough(what, Which.LAST);
        }

        public SpanBuilder applyTypefaceAll(String family) {
            return applyTypefaceRange(family, 0, text.length());
        }

        public SpanBuilder applyUnderlineLast(String what) {
            return applyUnderline(what, Which.LAST);
        }

        public SpanBuilder appendSpan(String mText, Object what, int flag) {
            // start is the length before the append and end the length after. For example, with
            // "ab" already present, appending "cd" spans 2 to 4. With exclusive flags mText must
            // be non-empty, since setSpan rejects a zero-length SPAN_EXCLUSIVE_EXCLUSIVE span.
            int start = text.length();
            text.append(mText);
            int end = text.length();
            text.setSpan(what, start, end, flag);
            return this;
        }

        public SpanBuilder appendSubscript(String mText) {
            return appendSpan(mText, new SubscriptSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder appendSuperscript(String mText) {
            return appendSpan(mText, new SuperscriptSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder appendStyle(String mText, int style) {
            return appendSpan(mText, new StyleSpan(style), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 'which' means the select area ( 'first', 'last' or 'all' ) of the mText to apply span
        public SpanBuilder applyUnderline(String what, @NonNull Which which) {
            // Matching is case-sensitive here; only the foreground and background variants take an
            // ignoreCase argument.
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyUnderlineRange(from, to);
                }
            });
        }

        public SpanBuilder applyStrikethroughAll() {
            return applyStrikethroughRange(0, text.length());
        }

        public SpanBuilder applySuperscriptLast(String what) {
            return applySuperscript(what, Which.LAST);
        }

        public SpanBuilder applyUrlAll(String url) {
            return applyUrlRange(url, 0, text.length());
        }

        public SpanBuilder applyStyleLast(String what, int style) {
            return applyStyleWhich(what, style, Which.LAST);
        }

        public SpanBuilder appendUrl(String mText, String url) {
            return appendSpan(mText, new URLSpan(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applyForegroundAll(int color) {
            return applyForegroundRange(color, 0, text.length());
        }

        public SpanBuilder applySubscriptAll() {
            return applySubscriptRange(0, text.length());
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyUnderlineRange(int from, int to) {
            // setSpan throws IndexOutOfBoundsException when from is greater than to or either
            // bound lies outside 0 to the current length.
            text.setSpan(new UnderlineSpan(), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // 'dp' size, for example: 16dp.
        public SpanBuilder applySizeLast(String what, int size) {
            return applySize(what, size, Which.LAST);
        }

        public SpanBuilder applyUnderlineAll() {
            return applyUnderlineRange(0, text.length());
        }

        public SpanBuilder applyForegroundIgnoreCase(String what, final int color,
                                                     boolean ignoreCase, @NonNull Which which) {
            // For example, on "Hello hello" with "HELLO", ignoreCase true and Which.LAST, the
            // callback receives 6 to 11.
            return applyMatches(what, ignoreCase, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyForegroundRange(color, from, to);
                }
            });
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyForegroundRange(int color, int from, int to) {
            text.setSpan(new ForegroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // operating on a sub mText
        public SpanBuilder applyStrikethrough(String what, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyStrikethroughRange(from, to);
                }
            });
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyStrikethroughRange(int from, int to) {
            text.setSpan(new StrikethroughSpan(), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // remove the spans on the last match
        public SpanBuilder removeSpansLast(@NonNull String what) {
            return removeSpans(what, Which.LAST);
        }

        // remove the spans on the first match at or after 'fromIndex'
        public SpanBuilder removeSpansFrom(@NonNull String what, int fromIndex) {
            // Uses case-sensitive indexOf starting at fromIndex. For example, on "a-b-a" with "a"
            // and fromIndex 1, the match is at 4 and spans 4 to 5 are removed.
            int index = getText().indexOf(what, fromIndex);
            if (index == -1) {
                return this;
            }
            removeSpansRange(index, what.length() + index);
            return this;
        }

        public SpanBuilder appendStrikethrough(String mText) {
            return appendSpan(mText, new StrikethroughSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applyBackgroundAll(int color) {
            return applyBackgroundRange(color, 0, text.length());
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyBackgroundRange(int color, int from, int to) {
            text.setSpan(new BackgroundColorSpan(color), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        // example: 10^2 + 22;
        public SpanBuilder applySuperscriptRange(int from, int to) {
            text.setSpan(new SuperscriptSpan(), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder applyStyleAll(int style) {
            return applyStyleRange(style, 0, text.length());
        }

        // 'dp' size, for example: 16dp.
        public SpanBuilder appendAbsoluteSize(String mText, int size) {
            // The true flag makes size a dip value, so 16 renders as 16dp on any screen density.
            return appendSpan(mText, new AbsoluteSizeSpan(size, true), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applySubscript(@NonNull String what, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applySubscriptRange(from, to);
                }
            });
        }

        // operating on a sub mText
        public SpanBuilder applySuperscript(String what, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applySuperscriptRange(from, to);
                }
            });
        }

        public SpanBuilder applyTypefaceLast(String what, String family) {
            return applyTypeface(what, family, Which.LAST);
        }

        public SpanBuilder applyStyleRange(int style, int from, int to) {
            // style is a Typeface style constant such as BOLD or ITALIC.
            text.setSpan(new StyleSpan(style), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * relative size, for example 1.3f scale
         */
        public SpanBuilder appendRelativeSize(String mText, float proportion) {
            return appendSpan(mText, new RelativeSizeSpan(proportion), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applySubscriptRange(int from, int to) {
            text.setSpan(new SubscriptSpan(), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public String getText() {
            return text.toString();
        }

        public SpanBuilder appendTypeface(String mText, String family) {
            return appendSpan(mText, new TypefaceSpan(family), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applyRelativeSizeLast(String what, float proportion) {
            return applyRelativeSize(what, proportion, Which.LAST);
        }

        public SpanBuilder appendMaskFilter(String mText, MaskFilter mf) {
            return appendSpan(mText, new MaskFilterSpan(mf), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        public SpanBuilder applyStyleWhich(String what, final int style, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyStyleRange(style, from, to);
                }
            });
        }

        /**
         * match callback
         */
        private interface SpanMatchCallback {
            void onMatch(int from, int to);
        }

        /**
         * apply the callback to the first, last or all matching sub mText
         *
         * @param ignoreCase 忽略大小写
         */
        private SpanBuilder applyMatches(String mText, boolean ignoreCase, @NonNull Which which, SpanMatchCallback callback) {
            int matchedPos;
            // The text is captured once; the callbacks only add or remove spans and never change
            // characters, so every offset found stays valid.
            String finalText = getText();
            // Matching compares char by char, so the found offsets apply directly to the original
            // text.
            switch (which) {
                case FIRST:
                    if ((matchedPos = findMatch(finalText, mText, 0, ignoreCase, false)) == -1) {
                        break;
                    }
                    // The callback range is half-open, ending just after the matched text.
                    callback.onMatch(matchedPos, matchedPos + mText.length());
                    break;
                case LAST:
                    // For LAST the fromIndex of 0 is ignored; findMatch scans backward from the
                    // end instead.
                    if ((matchedPos = findMatch(finalText, mText, 0, ignoreCase, true)) == -1) {
                        break;
                    }
                    callback.onMatch(matchedPos, matchedPos + mText.length());
                    break;
                case ALL:
                    int fromIndex = 0;
                    while (true) {
                        if ((matchedPos = findMatch(finalText, mText, fromIndex, ignoreCase, false)) == -1) {
                            break;
                        }
                        callback.onMatch(matchedPos, matchedPos + mText.length());
                        // Searching again after the whole match gives non-overlapping matches:
                        // "aaaa" with "aa" yields 0 to 2 and 2 to 4, never 1 to 3.
                        fromIndex = matchedPos + mText.length();
                    }
                    break;
            }
            return this;
        }

        private static int findMatch(String source, String target, int fromIndex, boolean ignoreCase, boolean last) {
            if (last) {
                // The backward scan starts at the last position where target still fits; for a
                // source of length 10 and a target of length 3 it starts at 7. When target is
                // longer than source the start is negative, the loop is skipped, and -1 is
                // returned.
                for (int i = source.length() - target.length(); i >= 0; i--) {
                    // regionMatches compares char by char over equal lengths, so even with
                    // ignoreCase the found index maps straight back to the original text.
                    if (source.regionMatches(ignoreCase, i, target, 0, target.length())) {
                        return i;
                    }
                }
                return -1;
            }
            // A negative fromIndex is treated as 0.
            for (int i = Math.max(fromIndex, 0); i <= source.length() - target.length(); i++) {
                if (source.regionMatches(ignoreCase, i, target, 0, target.length())) {
                    return i;
                }
            }
            return -1;
        }

        // operating on a sub mText
        public SpanBuilder applyTypeface(String what, final String family, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyTypefaceRange(family, from, to);
                }
            });
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyTypefaceRange(String family, int from, int to) {
            text.setSpan(new TypefaceSpan(family), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder applyMaskFilterLast(String what, MaskFilter mf) {
            return applyMaskFilter(what, mf, Which.LAST);
        }

        /**
         * Returns the live buffer itself; later calls on this builder change what the caller
         * holds.
         */
        public SpannableStringBuilder getSpannable() {
            return text;
        }

        public SpanBuilder applyBackground(String what, final int color, boolean ignoreCase, @NonNull Which which) {
            return applyMatches(what, ignoreCase, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyBackgroundRange(color, from, to);
                }
            });
        }

        // 'dp' size
        public SpanBuilder applySize(String what, final int size, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applySizeRange(size, from, to);
                }
            });
        }

        public SpanBuilder applySizeAll(int size) {
            return applySizeRange(size, 0, text.length());
        }

        // 'dp' size, for example: 16dp.
        public SpanBuilder applySizeRange(int size, int from, int to) {
            // Same dip sizing as appendAbsoluteSize; for example, 16 means 16dp.
            text.setSpan(new AbsoluteSizeSpan(size, true), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        /**
         * relative size, for example 1.3f scale
         */
        public SpanBuilder applyRelativeSize(String what, final float proportion, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyRelativeSizeRange(proportion, from, to);
                }
            });
        }

        /**
         * relative size, for example 1.3f scale
         */
        public SpanBuilder applyRelativeSizeAll(float proportion) {
            return applyRelativeSizeRange(proportion, 0, text.length());
        }

        /**
         * relative size, for example 1.3f scale
         */
        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyRelativeSizeRange(float proportion, int from, int to) {
            text.setSpan(new RelativeSizeSpan(proportion), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // operating on a sub mText
        public SpanBuilder applyUrl(String what, final String url, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyUrlRange(url, from, to);
                }
            });
        }

        public SpanBuilder applyUrlRange(String url, int from, int to) {
            // The link responds to taps only when the TextView has a movement method such as
            // LinkMovementMethod.
            text.setSpan(new URLSpan(url), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        // operating on a sub mText
        public SpanBuilder applyMaskFilter(String what, final MaskFilter mf, @NonNull Which which) {
            return applyMatches(what, false, which, new SpanMatchCallback() {
                @Override
                public void onMatch(int from, int to) {
                    applyMaskFilterRange(mf, from, to);
                }
            });
        }

        public SpanBuilder applyMaskFilterAll(MaskFilter mf) {
            return applyMaskFilterRange(mf, 0, text.length());
        }

        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder applyMaskFilterRange(MaskFilter mf, int from, int to) {
            text.setSpan(new MaskFilterSpan(mf), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder applyAlignment(Layout.Alignment align, int from, int to) {
            text.setSpan(new AlignmentSpan.Standard(align), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder appendImage(Context context, int imageId) {
            //在末尾插入图片
            insertImage(context, imageId, text.length());
            return this;
        }

        /**
         * The inserted placeholder shifts every later character, and the spans over it, one
         * position right. index must lie between 0 and the current length.
         */
        public SpanBuilder insertImage(Context context, int imageId, int index) {
            //每张图占用一个替代符（不过这个替代符不显示），此处用空格代替
            text.insert(index, " ");
            //setSpan(Span, int start, int end, int flags)
            //在start到end替换mText
            //start和end之间的数目和替换的字符串的长度相一致
            text.setSpan(new ImageSpan(context, imageId), index, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }

        public SpanBuilder clearAllSpans() {
            // Removes every span but keeps the characters.
            text.clearSpans();
            return this;
        }

        /**
         * remove the spans on the matching sub mText
         *
         * @param which to remove
         */
        // just remove the mText span object, no the characters
        public SpanBuilder removeSpans(@NonNull String what, @NonNull Which which) {
            // Only span objects over the matched text are removed; the characters stay in place.
            return applyMatches(what, false, which,
                    new SpanMatchCallback() {
                        @Override
                        public void onMatch(int from, int to) {
                            removeSpansRange(from, to);
                        }
                    });
        }

        /**
         * remove all spans in the range
         */
        // span apply 'from' is inclusive and 'to' is exclusive
        public SpanBuilder removeSpansRange(int from, int to) {
            // getSpans returns every span that intersects the range, and each one is removed
            // whole, including parts outside it. For example, an underline over 0 to 10 disappears
            // entirely after removeSpansRange(2, 4).
            Object[] oldSpans = text.getSpans(from, to, Object.class);
            for (Object oldSpan : oldSpans) {
                text.removeSpan(oldSpan);
            }
            return this;
        }

        public void applyTo(TextView where) {
            where.setText(text);
            text.clearSpans();
            text.clear();
            text = null;
        }
    }
}
