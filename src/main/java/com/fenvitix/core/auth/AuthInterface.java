package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * An auth plugin: the INTL core constructs it and calls login / logout; the plugin answers through
 * IT.onPluginRetCallback under baseParams.seq_id_.
 */
public interface AuthInterface {
    void login(INTLBaseParams baseParams, String permsJson);

    void logout(INTLBaseParams baseParams);
}
