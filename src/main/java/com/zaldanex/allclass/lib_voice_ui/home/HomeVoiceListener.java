/*
 * Interface whose implementers receive float offset and scale updates and a boolean visibility
 * change.
 */
package com.zaldanex.allclass.lib_voice_ui.home;

public interface HomeVoiceListener {

    void onOffsetChanged(float offset);

    void onScaleChanged(float scale);

    void onVisibilityChanged(boolean isVisible);

}
