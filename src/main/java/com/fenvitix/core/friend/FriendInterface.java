package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * A friend / share plugin: the INTL core constructs it and calls these; the plugin answers through
 * IT.onPluginRetCallback under params.seq_id_.
 */
public interface FriendInterface {
    boolean isBackendSupported(INTLBaseParams params, int iPlatform);

    void share(INTLBaseParams params, INTLFriendReqInfo info);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo req_info);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo info);

    void queryFriends(INTLBaseParams params, int start, int count, boolean get_app_friends);
}
