/*
 * Runs SyncML account sync for one mail account over the inherited transport, building outgoing
 * requests and interpreting their replies. The constructor derives an encoded credential header
 * and, once per process, a static cookie string from stored cookie rows. sendRequest stamps the
 * cookies onto each OutgoingRequest, and headerFields supplies positional values, including the
 * header when the account is not enabled. dispatch handles each reply: it records the server path,
 * retry timing and flags in MailStore, collects Status commands into the response and finishes the
 * request through OutgoingRequest.complete. The inherited int state gates both directions: in
 * state 1 only listed key objects are sent, which moves it to 2, and in state 2 replies for most
 * of those keys move it to 3.
 */
package emailapp.sync;

import emailapp.app.AppNavigator;
import emailapp.app.ValueCodec;
import emailapp.store.MailMessage;
import emailapp.store.MailStore;
import emailapp.protocol.Payload;
import emailapp.net.OutgoingRequest;
import emailapp.net.Session;
import emailapp.protocol.ResponseCursor;
import emailapp.protocol.SyncResponse;
import emailapp.util.Resources;
import emailapp.codec.Codec;
import emailapp.resources.Palette;

public final class SyncSession extends AbstractFolderSync {

    /**
     * Short key objects passed as request context; sendRequest and dispatch compare them with
     * equals, so any Short of the same value matches.
     */
    public static final Short STATE_NONE = new Short((short) 0);
    public static final Short STATE_OPENED = new Short((short) 2);
    public static final Short STATE_SYNCING = new Short((short) 3);
    public static final Short STATE_WAITING = new Short((short) 4);
    public static final Short STATE_RESPONDED = new Short((short) 5);
    public static final Short STATE_ERROR = new Short((short) 6);
    public static final Short STATE_RETRY = new Short((short) 11);
    public static final Short STATE_CANCELLED = new Short((short) 12);
    public static final Short STATE_PAUSED = new Short((short) 13);
    public static final Short STATE_AUTH_FAILED = new Short((short) 14);
    public static final Short STATE_NOT_FOUND = new Short((short) 15);
    public static final Short STATE_FORBIDDEN = new Short((short) 16);
    public static final Short STATE_TIMEOUT = new Short((short) 17);
    public static final Short STATE_REFRESH = new Short((short) 18);
    public static final Short STATE_DONE = new Short((short) 20);

    /**
     * Accepted by sendRequest in state 1, but unlike the public keys it is not among those that
     * move dispatch from state 2 to 3.
     */
    private static Short READY_STATE = new Short((short) 19);
    private String authUser;
    private String authHeader;
    private String accountTypeText;
    /**
     * Shared by every instance and filled only by the first constructor to run, so later accounts
     * reuse the same cookie string.
     */
    private static String cookieCache;
    private String password;
    private String userId;

    public SyncSession(String accountId, String address, short accountType,
                String userId, String authUser,
                String accountName, String displayName, String server,
                String host, String password, String path,
                short priority, ValueCodec codec, AppNavigator callback,
                boolean enabled, String startupFolder,
                Session session) {
        super(accountId, address, accountType, accountName, displayName, server,
                host, path, (short) 3, codec, callback, enabled,
                startupFolder, session);

        this.userId = userId;
        this.password = password;
        accountTypeText = ValueCodec.encodeShort(accountType);
        // Falls back to the address when no user is supplied; this value becomes the user part of
        // the Basic-style credential pair below.
        this.authUser = Resources.isEmpty(authUser) ? address : authUser;

        // Initialize authentication header
        if (!Resources.isEmpty(this.authUser) && !Resources.isEmpty(this.host)) {
            // Pairs the user with host rather than the password; both must be non-empty here, and
            // the encoded result is kept until updateHost rebuilds it.
            String credentials = this.authUser + ":" + this.host;
            authHeader = Codec.encode(credentials.getBytes());
        } else {
            authHeader = "";
        }

        // Build cookie fragment for OZData service
        if (cookieCache == null) {
            int count = MailStore.cookieCount();
            String[] values = new String[count];
            String[][] cookieData = MailStore.loadCookieRows();
            // Each value comes from column 1 of its cookie row; a null row leaves a null entry in
            // values.
            for (int i = 0; i < values.length; i++) {
                String[] cookie = cookieData[i];
                if (cookie != null) {
                    values[i] = cookie[1];
                }
            }
            cookieCache = transport.buildCookies("ozdata", "OZ=", "Max-Age=", values, false);
        }
    }

    /**
     * The id and title pass through, but kind and flag are ignored: every message is built with
     * kind 10 and flag false.
     */
    protected final MailMessage createMessage(String id, String title, int kind, boolean flag) {
        return new MailMessage(id, title, 10, false);
    }

    public final String[] headerFields() {
        String authValue = "";
        String statusFlags = "";

        // Look up account by address
        int accountIdx = MailStore.findAccountIndex(address);
        // Refreshes the inherited enabled flag from the store on each call; the same flag decides
        // below whether the auth header is sent.
        enabled = MailStore.isEnabled(accountIdx);

        // Build the status suffix from the account's flags
        if (accountIdx == -1) {
            statusFlags = ";userId,pwd";
        } else {
            if (MailStore.hasFlag(accountIdx, 2)) {
                statusFlags = "cached";
            } else {
                if (MailStore.hasFlag(accountIdx, 0)) {
                    statusFlags += "userId";
                }
                if (MailStore.hasFlag(accountIdx, 1)) {
                    if (statusFlags.length() > 0) {
                        statusFlags += ",";
                    }
                    statusFlags += "pwd";
                }
            }
            if (statusFlags.length() > 0) {
                statusFlags = ";" + statusFlags;  // semicolon prefix
            }
        }

        // Use auth header only when account not enabled for sync
        if (!enabled) {
            authValue = authHeader;
        } else {
            authValue = "";
        }

        // Element order is positional and consumers read it by index: address, account type, userId,
        // auth, password, path, status suffix.
        return new String[]{address, accountTypeText, userId, authValue, password, path, statusFlags};
    }

    protected final void dispatch(int httpStatus, Payload messageData, Object context, OutgoingRequest request) {
        try {
            // A reply that is not a SyncResponse throws here and lands in the final catch, which
            // completes with httpStatus as the message.
            SyncResponse result = (SyncResponse) messageData;

            // Ignore responses while the session is in state 1
            if (state == 1) {
                return;
            }

            // In state 2, these request keys move the session to state 3
            if (state == 2 && (context.equals(STATE_AUTH_FAILED) ||
                    context.equals(STATE_NOT_FOUND) ||
                    context.equals(STATE_DONE) ||
                    context.equals(STATE_FORBIDDEN) ||
                    context.equals(STATE_TIMEOUT) ||
                    context.equals(STATE_REFRESH))) {
                state = 3;
            }

            // Codes below 2000 with a body take the normal path; any other combination, including
            // a low code with a null result, falls through to the error completions at the end.
            if (httpStatus < 2000 && result != null) {
                String targetFolder = result.getTarget();
                // A reply for another address is rejected with code 2005 before path or the store
                // are touched.
                if (!targetFolder.equals(address)) {
                    OutgoingRequest.complete(2005, Palette.getText(388), result, context, request);
                    return;
                }

                String xmlBody = result.getBody();

                // Extract the server path from the response body
                String[] extracted = SyncResponse.findLocUri("/email/" + accountTypeText, xmlBody);
                if (!Resources.isEmpty(extracted[1])) {
                    path = extracted[1];
                } else {
                    path = "";
                }

                short responseStatus = result.getStatus();
                // Retry-After is read as seconds: "30" sets lastChecked to now plus 30000 ms. A
                // missing or non-numeric value leaves it at Long.MAX_VALUE, stored as is rather
                // than added to the clock.
                if (result.getHttpCode() == 212) {
                    long retryAfter = Long.MAX_VALUE;
                    String retryStr = result.retryAfter;
                    if (retryStr != null) {
                        try {
                            long s = Long.parseLong(retryStr);
                            retryAfter = s * 1000L;
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                    if (retryAfter != Long.MAX_VALUE) {
                        lastChecked = System.currentTimeMillis() + retryAfter;
                    } else {
                        lastChecked = retryAfter;
                    }
                }

                // Status 401 or 407 marks the account as not enabled, which in turn makes
                // headerFields send authHeader.
                enabled = responseStatus != 407 && responseStatus != 401;

                // Update account settings if the account is known
                int accountIndex = MailStore.findAccountIndex(address);
                boolean accountFound = accountIndex != -1;
                if (accountFound) {
                    if (enabled) {
                        // Field 7 equal to "1" limits timing updates to 212 replies. Otherwise
                        // fields 18 and 16 get "1" and lastChecked when lastChecked is still
                        // ahead, or "0" and now minus one millisecond when it is not.
                        boolean pending = "1".equals(MailStore.readValue(accountIndex, 7));
                        if (pending) {
                            if (result.getHttpCode() == 212) {
                                MailStore.store(accountIndex, 18, "1", false);
                                MailStore.store(accountIndex, 16, 
                                        String.valueOf(lastChecked), false);
                            }
                        } else if (lastChecked > System.currentTimeMillis()) {
                            MailStore.store(accountIndex, 18, "1", false);
                            MailStore.store(accountIndex, 16, 
                                    String.valueOf(lastChecked), false);
                        } else {
                            MailStore.store(accountIndex, 18, "0", false);
                            MailStore.store(accountIndex, 16, 
                                    String.valueOf(System.currentTimeMillis() - 1L), false);
                        }

                        MailStore.store(accountIndex, 15, path, false);
                        String flagsStr = MailStore.readValue(accountIndex, 14);
                        int flags = MailStore.parseFlags(flagsStr, 0);
                        // Bit 2 is added to field 14 for a deferred reply, and the field is
                        // written only if that bit was not already set.
                        if (result.deferred && (flags & 2) == 0) {
                            MailStore.store(accountIndex, 14, 
                                    String.valueOf(flags | 2), false);
                        }
                        // Clears all three "needs" flags so headerFields stops asking for userId,
                        // pwd or cached state after a successful reply.
                        MailStore.setFlag(accountIndex, 0, false);
                        MailStore.setFlag(accountIndex, 1, false);
                        MailStore.setFlag(accountIndex, 2, false);
                    } else {
                        // For rejected credentials, the timing fields are reset to "0" and now
                        // minus one, with true as the last argument unlike the other writes. The
                        // request then completes with the response status, and the enqueueCommand
                        // at the end is skipped.
                        MailStore.store(accountIndex, 18, "0", false);
                        MailStore.store(accountIndex, 16, 
                                String.valueOf(System.currentTimeMillis() - 1L), true);
                        OutgoingRequest.complete(responseStatus, 
                                SyncResponse.describeStatus(responseStatus), result, context, request);
                        return;
                    }
                }

                int httpRespCode = result.getHttpCode();
                // For 200, 212 and 205 each Status element is read in turn, its CmdRef and Data
                // are recorded on the result, and the request completes with code 0. Other codes
                // complete with the response status and its description.
                if (httpRespCode == 200 || httpRespCode == 212 || httpRespCode == 205) {
                    ResponseCursor cursor = new ResponseCursor();
                    String xmlContent = result.getXml();
                    while (SyncResponse.findElement(xmlContent, cursor.offset, "Status", cursor)) {
                        String cmdRef = SyncResponse.getTagValue(cursor.content, "CmdRef");
                        String dataStr = SyncResponse.getTagValue(cursor.content, "Data");
                        short value;
                        // Non-numeric Data gives -1; numbers beyond the short range are truncated
                        // by the cast, e.g. 70000 becomes 4464.
                        try {
                            value = (short) Integer.parseInt(dataStr);
                        } catch (NumberFormatException nfe) {
                            value = -1;
                        }
                        result.addCommand(cmdRef, value);
                    }
                    OutgoingRequest.complete(0, null, result, context, request);
                } else {
                    OutgoingRequest.complete(responseStatus, 
                            SyncResponse.describeStatus(responseStatus), result, context, request);
                }

                // Known accounts queue command 9 after both success and non-success codes, but not
                // after the early returns above.
                if (accountFound) {
                    enqueueCommand(9);
                }
                return;
            }

            // Handle error status or missing response
            if (httpStatus == 200201) {
                String msg = Palette.getText(370);
                OutgoingRequest.complete(httpStatus, msg, null, context, request);
            } else {
                String msg = Palette.getText(388);
                OutgoingRequest.complete(2003, msg, null, context, request);
            }
        } catch (Exception e) {
            // Any exception above, including a failed cast, completes with httpStatus as both code
            // and message; an exception raised while completing is swallowed, so it does not
            // propagate out of dispatch.
            try {
                String msg = Integer.toString(httpStatus);
                OutgoingRequest.complete(httpStatus, msg, null, context, request);
            } catch (Exception re) {
                // ignore
            }
        }
    }

    public final void sendRequest(SyncPart[] parts, Object contextKey, AppNavigator callback) {
        // In state 1 only the listed keys, READY_STATE included, may be sent, and the first one
        // moves the state to 2; any other key is dropped with no request and no callback.
        if (state == 1) {
            if (!contextKey.equals(STATE_AUTH_FAILED) &&
                    !contextKey.equals(STATE_NOT_FOUND) &&
                    !contextKey.equals(STATE_DONE) &&
                    !contextKey.equals(STATE_FORBIDDEN) &&
                    !contextKey.equals(STATE_TIMEOUT) &&
                    !contextKey.equals(STATE_REFRESH) &&
                    !contextKey.equals(READY_STATE)) {
                return;
            }
            state = 2;
        }

        // Each request gets the next sequence number, the shared cookie string and this account's
        // id as source, sender and target before sendAndMark sends it.
        OutgoingRequest req = new OutgoingRequest(parts, this, contextKey, nextSequence(), callback);
        req.setHeader("x-rel", "2.1");
        req.requestKind = 1;
        req.stage = 2;
        req.cookies = cookieCache;
        req.sourceId = accountId;
        req.localType = type;
        req.replyKind = req.requestKind;
        req.flags = 0;
        req.remoteType = accountType;
        req.contentType = "application/vnd.syncml+xml";
        req.keepAlive = false;
        req.keepAlive = true;
        req.senderId = accountId;
        req.targetId = accountId;
        sendAndMark(req);
    }

    public final void updateHost(String newHost, String subPath) {
        super.updateHost(newHost, subPath);
        // Clears the header only when both user and host are empty, unlike the constructor, which
        // needs both to be set; a user with no host still gets a header, built from field 6 or an
        // empty base.
        if (Resources.isEmpty(authUser) && Resources.isEmpty(host)) {
            authHeader = "";
            return;
        }

        // Field 6 of the current account takes precedence over host as the base, and the optional
        // subPath is appended as a path segment, e.g. "mail.example/sync".
        String base = MailStore.readValue(MailStore.getCurrentAccount(), 6);
        if (Resources.isEmpty(base)) {
            base = host;
        }
        if (!Resources.isEmpty(subPath)) {
            base = base + "/" + subPath;
        }
        String credentials = authUser + ":" + base;
        authHeader = Codec.encode(credentials.getBytes());
    }

}
