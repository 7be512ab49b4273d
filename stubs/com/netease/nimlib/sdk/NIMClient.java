// Stand-in for the NIM chat SDK (com.netease.nimlib.sdk): the entry to its services. One in-memory
// chat service per process: the logged-in account, the chat rooms (room id -> messages, kept for
// the life of the process), the entered rooms and the observers of received messages. Results and
// received messages are delivered on the main looper.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NIMClient {

    static final int CODE_SUCCESS = 200;
    static final int CODE_WRONG_LOGIN = 302;
    static final int CODE_NOT_IN_ROOM = 404;
    static final int CODE_EXCEPTION = 1000;
    static final int CODE_NOT_LOGGED_IN = 403;
    static final int CODE_INVALID_PARAM = 414;

    private static final Object LOCK = new Object();
    private static String sAccount;
    private static final Map<String, List<ChatRoomMessage>> sRooms = new HashMap<>();
    private static final Set<String> sEnteredRooms = new HashSet<>();
    private static final List<Observer<List<ChatRoomMessage>>> sObservers = new ArrayList<>();

    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    static {
        sServices.put(AuthService.class, new LocalAuthService());
        sServices.put(ChatRoomService.class, new LocalChatRoomService());
        sServices.put(ChatRoomServiceObserver.class, new LocalChatRoomServiceObserver());
    }

    public static <T> T getService(Class<T> clazz) {
        Object service = sServices.get(clazz);
        if (service == null) {
            throw new IllegalArgumentException("No such service: " + clazz.getName());
        }
        return clazz.cast(service);
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A finished call: its callback gets the value on success (code 200), else the code. */
    private static class Result<T> implements InvocationFuture<T> {
        private final int mCode;
        private final T mValue;

        Result(int code, T value) {
            mCode = code;
            mValue = value;
        }

        /**
         * Only onSuccess or onFailed is ever called here; onException is never reached, though the
         * real SDK can report a call's exception through it.
         */
        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (mCode == CODE_SUCCESS) {
                        callback.onSuccess(mValue);
                    } else {
                        callback.onFailed(mCode);
                    }
                }
            });
        }
    }

    private static List<ChatRoomMessage> room(String roomId) {
        List<ChatRoomMessage> messages = sRooms.get(roomId);
        if (messages == null) {
            messages = new ArrayList<>();
            sRooms.put(roomId, messages);
        }
        return messages;
    }

    private static ChatRoomMessage notification(String roomId, NotificationType type) {
        ChatRoomMessage message = new ChatRoomMessage(roomId, MsgTypeEnum.notification, null,
                new ChatRoomNotificationAttachment(type));
        message.setFromAccount(sAccount);
        return message;
    }

    /** Hands the message to every observer, on the main looper. */
    private static void deliver(ChatRoomMessage message) {
        final List<ChatRoomMessage> batch = Collections.singletonList(message);
        final List<Observer<List<ChatRoomMessage>>> observers = new ArrayList<>(sObservers);
        postToMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<ChatRoomMessage>> observer : observers) {
                    observer.onEvent(new ArrayList<>(batch));
                }
            }
        });
    }

    private static void exit(String roomId) {
        if (sEnteredRooms.remove(roomId)) {
            room(roomId).add(notification(roomId, NotificationType.ChatRoomMemberExit));
        }
    }

    private static class LocalAuthService implements AuthService {
        /**
         * Any non-empty account and token is accepted without contacting a server, whereas the
         * real service checks the pair with its server and can refuse it.
         */
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            synchronized (LOCK) {
                if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                    return new Result<>(CODE_WRONG_LOGIN, null);
                }
                if (!info.getAccount().equals(sAccount)) {
                    logout();
                }
                sAccount = info.getAccount();
                return new Result<>(CODE_SUCCESS, info);
            }
        }

        @Override
        public void logout() {
            synchronized (LOCK) {
                for (String roomId : new ArrayList<>(sEnteredRooms)) {
                    exit(roomId);
                }
                sAccount = null;
            }
        }
    }

    private static class LocalChatRoomService implements ChatRoomService {
        /** Entering announces the member (ChatRoomMemberIn) to the room, this client included. */
        @Override
        public InvocationFuture<EnterChatRoomData> enterChatRoom(EnterChatRoomData data) {
            // Any room id is accepted and its message list is made on first use, where the real
            // service enters only a room that exists on its server.
            synchronized (LOCK) {
                if (sAccount == null) {
                    return new Result<>(CODE_NOT_LOGGED_IN, null);
                }
                String roomId = data.getRoomId();
                if (sEnteredRooms.add(roomId)) {
                    ChatRoomMessage message = notification(roomId, NotificationType.ChatRoomMemberIn);
                    room(roomId).add(message);
                    deliver(message);
                }
                return new Result<>(CODE_SUCCESS, data);
            }
        }

        @Override
        public void exitChatRoom(String roomId) {
            synchronized (LOCK) {
                exit(roomId);
            }
        }

        /**
         * Adds the message to the room. As from a server, the sender's own messages are not
         * echoed back: observers get a sent message only when its fromAccount is another member's
         * (a message without one is the logged-in account's).
         */
        @Override
        public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
            synchronized (LOCK) {
                if (sAccount == null) {
                    return new Result<>(CODE_NOT_LOGGED_IN, null);
                }
                if (!sEnteredRooms.contains(message.getSessionId())) {
                    return new Result<>(CODE_NOT_IN_ROOM, null);
                }
                if (TextUtils.isEmpty(message.getFromAccount())) {
                    message.setFromAccount(sAccount);
                }
                List<ChatRoomMessage> messages = room(message.getSessionId());
                if (!messages.contains(message)) {
                    messages.add(message);
                }
                if (!sAccount.equals(message.getFromAccount())) {
                    deliver(message);
                }
                return new Result<>(CODE_SUCCESS, null);
            }
        }

        @Override
        public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(String roomId, long startTime, int count) {
            synchronized (LOCK) {
                if (sAccount == null) {
                    return new Result<>(CODE_NOT_LOGGED_IN, null);
                }
                if (count <= 0) {
                    return new Result<>(CODE_INVALID_PARAM, null);
                }
                List<ChatRoomMessage> history = new ArrayList<>();
                for (ChatRoomMessage message : room(roomId)) {
                    if (startTime <= 0 || message.getTime() < startTime) {
                        history.add(message);
                    }
                }
                int from = Math.max(0, history.size() - count);
                return new Result<List<ChatRoomMessage>>(CODE_SUCCESS, new ArrayList<>(history.subList(from, history.size())));
            }
        }
    }

    private static class LocalChatRoomServiceObserver implements ChatRoomServiceObserver {
        @Override
        public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
            synchronized (LOCK) {
                sObservers.remove(observer);
                if (register) {
                    sObservers.add(observer);
                }
            }
        }
    }
}
