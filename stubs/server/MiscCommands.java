// Stand-in for the app's backend (not available): the notification list (10013) and feedback (10021), read and
// answered with the app's own message classes; notifications are sent to a user with notify().
package server;

import app.net.message.KeyRequest;
import app.net.message.NotificationProto.NotiListResponse;
import app.net.message.PageEnvelope;
import com.google.protobuf.nano.MessageNano;

import server.BackendServer.Failure;
import server.BackendServer.User;

public final class MiscCommands {
    private static int lastId;

    private MiscCommands() {
    }

    static void register(BackendServer s) {
        // One page (range start = page from 1, end = page size) of the user's notifications, newest first; a page
        // past the end has no body.
        s.on(10013, true, (h, u, req) -> {
            PageEnvelope.Range range = MessageNano.mergeFrom(new PageEnvelope(), req).body;
            int from = (range.start - 1) * range.end;
            if (range.start < 1 || range.end < 1 || from >= u.notifications.size()) return null;
            NotiListResponse page = new NotiListResponse();
            page.notificationList = u.notifications.subList(from, Math.min(from + range.end, u.notifications.size()))
                    .toArray(new NotiListResponse.NotiItem[0]);
            return page;
        });
        // Feedback text; an empty one is refused.
        s.on(10021, true, (h, u, req) -> {
            String text = MessageNano.mergeFrom(new KeyRequest(), req).body.key;
            if (text == null || text.trim().isEmpty()) throw new Failure(BackendServer.FAILED, "请输入反馈内容");
            u.feedback.add(text);
            return null;
        });
    }

    /** Sends a notification to a user: it heads their list (10013) and is returned with its new id. */
    public static NotiListResponse.NotiItem notify(BackendServer s, String userKey, int actionId, String content,
                                                   String extra) {
        synchronized (s) {
            NotiListResponse.NotiItem item = new NotiListResponse.NotiItem();
            item.id = ++lastId;
            item.actionId = actionId;
            item.content = content;
            item.extra = extra;
            item.time = System.currentTimeMillis();
            s.users.get(userKey).notifications.add(0, item);
            return item;
        }
    }
}
