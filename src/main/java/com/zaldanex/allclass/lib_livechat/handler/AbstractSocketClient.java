/*
 * Base for socket.io chat clients: it wraps a SocketIoClient, receives every raw event in onEvent
 * and pushes it into an RxJava PublishSubject. In that stream the callback's handleEvent runs on
 * the computation scheduler, and its result goes to onEventResult and statusCallback on the
 * Android main thread. connect has to run before events flow, because it builds the stream and
 * merges the config's extra event names into the built-in list. releaseResources tears down the
 * socket, subject and disposables. reset and getState from SocketControl are left to subclasses.
 */
package com.zaldanex.allclass.lib_livechat.handler;

import android.text.TextUtils;

import com.zaldanex.allclass.lib_livechat.config.SocketConfig;
import com.zaldanex.allclass.lib_livechat.exception.LoginException;
import com.zaldanex.allclass.lib_livechat.socket.SocketEvent;
import com.zaldanex.allclass.lib_livechat.socket.SocketIoClient;
import com.zaldanex.allclass.lib_livechat.socket.SocketIoListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSocketClient implements SocketIoListener, SocketControl {
    protected SocketIoClient socket;
    /**
     * Defaults to the subclass's simple name; connect replaces it with the config's log tag when
     * that tag is non-empty.
     */
    protected String tag = getClass().getSimpleName();
    /**
     * Null until the first connect, so onEvent drops any event that arrives before it instead of
     * queuing it.
     */
    private Subject<Object> subject = null;
    protected List<String> events;
    private SocketEventCallback listener;
    protected CompositeDisposable disposables;

    public static ChatSessionBuilder sessionBuilder(SocketEventCallback listener) {
        return new ChatSessionBuilder(listener);
    }

    public static ChatClientBuilder clientBuilder(SocketEventCallback listener) {
        return new ChatClientBuilder(listener);
    }

    public AbstractSocketClient(SocketEventCallback listener) {
        this.listener = listener;
        socket = new SocketIoClient(this);
        // Starts with nine built-in lifecycle event names; mergeEventNames appends extras to this
        // same list on each connect, so the list grows and never shrinks.
        events = new ArrayList<>();
        events.add("connect");
        events.add("connect_error");
        events.add("connect_timeout");
        events.add("reconnect_error");
        events.add("reconnect_failed");
        events.add("reconnect_attempt");
        events.add("authenticated");
        events.add("unauthorized");
        events.add("close");
    }

    public void close() {
        releaseResources();
    }

    public void connect(SocketConfig config) throws LoginException {
        if (config == null) {
            throw new LoginException("config is null");
        } else if (socket == null) {
            throw new LoginException("socket is null");
        }
        // Tears down any earlier stream first, so a repeated connect does not leave two
        // subscriptions delivering the same events.
        releaseResources();
        tag = !TextUtils.isEmpty(config.getLogTag()) ? config.getLogTag() : tag;
        disposables = new CompositeDisposable();
        // The stream is built before socket.connect, so events fired during connecting already
        // have a subject to land in.
        setupEventStream();
        mergeEventNames(config);
        socket.connect(config, false);
    }

    /**
     * Returns false without sending when args is null or empty, so an event cannot be emitted with
     * no payload. When the socket refuses the emit, a reconnect is started and false is still
     * returned; a LoginException from that reconnect is only printed.
     */
    public boolean emit(String event, Object... args) {
        if (socket == null || args == null || args.length == 0) {
            return false;
        } else if (!socket.emit(event, args)) {
            try {
                socket.reconnect();
            } catch (LoginException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Returns null when no listener is set; that null then becomes the event's result.
     */
    protected Object invokeCallback(String event, Object[] args) {
        if (listener != null) {
            return listener.handleEvent(event, args);
        }
        return null;
    }

    private void setupEventStream() {
        subject = PublishSubject.create();
        disposables = new CompositeDisposable();
        Disposable disposable = subject
                .observeOn(Schedulers.computation())
                .map(o -> {
                    // The cast holds because onEvent is the only producer and it only pushes
                    // SocketEventData.
                    SocketEventData eventData = (SocketEventData) o;
                    // A throwing handler is caught here, so the result stays null and the event
                    // still reaches notifyListener.
                    try {
                        eventData.setResult(invokeCallback(eventData.getName(), eventData.getArgs()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return eventData;
                }).doOnError((Consumer<Throwable>) throwable -> {

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventData -> {
                    notifyListener(eventData.getName(), eventData.getArgs(), eventData.getResult());
                }, throwable -> {

                });
        disposables.add(disposable);
    }

    /**
     * Every step is guarded, so this also works before the first connect or when called twice. A
     * socket still connecting is closed too.
     */
    public void releaseResources() {
        if (socket != null) {
            socket.disconnect();
        }
        if (subject != null) {
            // After onComplete the subject is not nulled, and PublishSubject ignores later onNext
            // calls, so events after release are dropped.
            subject.onComplete();
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * Adds each non-empty extra that is not already present, then rewrites the config's own extras
     * list in place. Example: with the nine built-ins and extras ["say", "connect", ""], events
     * becomes ten names and extras ends up holding those same ten.
     */
    private void mergeEventNames(SocketConfig config) {
        ArrayList<String> extras = config.getExtras();
        if (extras == null) {
            return;
        }
        for (String event : extras) {
            if (!TextUtils.isEmpty(event) && events.indexOf(event) < 0) {
                events.add(event);
            }
        }
        // Mutates the caller's list, so the config passed to socket.connect carries the full
        // merged name list.
        extras.clear();
        extras.addAll(events);
    }

    protected SocketConfig getConfig() {
        return socket != null ? socket.getConfig() : null;
    }

    /**
     * No-op by default; onEvent calls it with true on "authenticated", so a subclass must override
     * it to react.
     */
    @Override
    public void setReconnecting(boolean isReconnecting) {

    }

    /**
     * onEventResult fires for every event; only four names also map to a status, so events such as
     * connect_error or close produce no statusCallback. Runs on the main thread when reached
     * through the stream.
     */
    protected void notifyListener(String event, Object[] args, Object result) {
        if (listener != null) {
            listener.onEventResult(event, args, result);
            switch (event) {
                case "connect":
                    listener.statusCallback(SocketEvent.enmSocketStatus.enmConnected);
                    break;
                case "reconnect_error":
                    listener.statusCallback(SocketEvent.enmSocketStatus.enmConnectError);
                    break;
                case "authenticated":
                    listener.statusCallback(SocketEvent.enmSocketStatus.enmAuthSuccess);
                    break;
                case "unauthorized":
                    listener.statusCallback(SocketEvent.enmSocketStatus.enmAuthFailed);
                    break;
                default:break;
            }

        }
    }

    /**
     * Socket bookkeeping and reset run synchronously on the calling thread before the event is
     * queued for the stream.
     */
    @Override
    public void onEvent(String event, Object... args) {
        switch (event) {
            case "connect":
                if (socket != null) {
                    socket.onConnected();
                }
                reset();
                break;
            case "authenticated":
                setReconnecting(true);
                break;
            case "reconnect_failed":
                if (socket != null) {
                    socket.onReconnectFailed();
                }
                break;
            case "reconnect_attempt":
                if (socket != null) {
                    socket.onReconnectAttempt();
                }
                break;
            default:
                break;
        }
        if (subject != null) {
            // The array is cloned (shallowly) so that later changes to the caller's array do not
            // alter the queued copy.
            subject.onNext(new SocketEventData(event, args == null ? null : args.clone()));
        }
    }
}
