/*
 * Obtains client credentials from an authorization server and the per-login sessions issued with
 * them. newRegistration derives a key from the (nmaid, device, platform, host, port) tuple. It
 * reuses an in-memory registration if one exists, then a cached ".reg" file, and otherwise posts
 * to /oauth/client, queueing any concurrent callers so that one request serves them all. Results
 * reach each caller by posting to that caller's handler after the static lock is released, and
 * each delivered success adds a reference that release() takes back. getSession applies the same
 * queue-and-notify pattern per login against /oauth/token, under the instance lock instead of the
 * static one.
 */
package com.ixnotec.dragon.toolkit.cloudservices;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixnotec.dragon.toolkit.oem.api.Factory;
import com.ixnotec.dragon.toolkit.oem.api.FileManager;
import com.ixnotec.dragon.toolkit.oem.api.HttpUtil;
import com.ixnotec.dragon.toolkit.oem.api.JSONCompliant;
import com.ixnotec.dragon.toolkit.oem.api.Logger;
import com.ixnotec.dragon.toolkit.oem.api.NMTContext;
import com.ixnotec.dragon.toolkit.oem.api.NMTHandler;
import com.ixnotec.dragon.toolkit.oem.impl.HandlerOem;
import com.ixnotec.dragon.toolkit.util.internal.Base64;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the client id and secret issued for one registration key, plus the sessions created with
 * them. toJSON and fromJSON write and read the cache file form of these fields.
 */
class ASRegistration implements JSONCompliant {

    /**
     * Callbacks run on the handler of the caller that asked. Each success hands that caller one
     * reference, which it gives back with release().
     */
    interface RegistrationListener {
        void onNewRegistrationFailed(ASError error);

        void onNewRegistrationSucceeded(ASRegistration reg);
    }

    /**
     * Guards the static Registrations table and the _refCount updates made in the static paths.
     * release() takes this lock while already holding the instance lock, in that order.
     */
    private static final Object SyncObj = new Object();
    /**
     * An entry is in one of three states. Queued requests with a null _reg means a server request
     * is in flight. An empty queue with a non-null _reg is a usable registration. An empty queue
     * with a null _reg, left after a failure, is treated the same as a missing entry.
     */
    private static final Hashtable<String, RegistrationEntry> Registrations = new Hashtable<String, RegistrationEntry>();
    private static final String REGISTRATION_FILE_EXTENSION = ".reg";
    private static final String ANONYMOUS_KEY = "N_U_A_N_C_E_ANONY_KEY";

    private static final String KEY_AS_HOST = "asHost";
    private static final String KEY_AS_PORT = "asPort";
    private static final String KEY_CLIENT_ID = "clientId";
    private static final String KEY_CLIENT_SECRET = "clientSecret";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_KEY = "key";
    private static final String KEY_NMAID = "nmaid";
    private static final String KEY_PLATFORM = "platform";

    /**
     * Guards Sessions and the request queues of every SessionEntry in it, including from the HTTP
     * callbacks.
     */
    private final Object _syncObj = new Object();
    /**
     * Counts the callers currently holding this registration. It rises when a success is delivered
     * to a caller and falls in release(); at zero the HTTP helper is released.
     */
    private volatile int _refCount = 0;
    /**
     * Keyed by ANONYMOUS_KEY when the login is null, and by "ProviderId_UserId" otherwise. Each
     * entry holds at most one session plus the listeners waiting on a token request.
     */
    private final Hashtable<String, SessionEntry> Sessions = new Hashtable<String, SessionEntry>();
    /**
     * Not final because fromJSON builds the object with a null helper, and newRegistration
     * installs a fresh one before handing the object out.
     */
    private HttpUtil _http;
    private final String _rKey;
    private final String _nmaid;
    private final String _deviceId;
    private final String _platform;
    private final String _asHost;
    private final int _asPort;
    private final String _clientId;
    private final String _clientSecret;

    protected ASRegistration(String rKey, String nmaid, String deviceId, String platform, String clientId, String clientSecret, String asHost, int asPort, HttpUtil http) {
        _rKey = rKey;
        _nmaid = nmaid;
        _clientId = clientId;
        _clientSecret = clientSecret;
        _deviceId = deviceId;
        _platform = platform;
        _asHost = asHost;
        _asPort = asPort;
        _http = http;
    }

    /**
     * The password is used only in the Basic Authorization header of the /oauth/client request.
     * reset discards both the in-memory entry and the cache file before the lookup. The method
     * never blocks on the network, and every outcome reaches listener on mainHandler.
     */
    static void newRegistration(final String nmaid, final String password, final String deviceId, final String platform, final String asHost,
    		final int asPort, final RegistrationListener listener, boolean reset, FileManager fileMgr, boolean enableSelfSignedCert,
    		String certSummary, String certData, NMTContext context) {

        synchronized (SyncObj) {

            Logger.debug(ASRegistration.class, "newRegistration(" + nmaid + ", " + deviceId + ", " + platform + ", " + asHost + ", " + asPort + ", " + reset
                    + ")");

            final NMTHandler mainHandler = new HandlerOem();
            // The registration key identifies a (nmaid, device, platform, server) combination and names the cache file
            final String rKey = "" + (nmaid + "_" + deviceId + "_" + platform + "_" + asHost + "_" + asPort).hashCode();
            final String fileName = rKey + REGISTRATION_FILE_EXTENSION;

            if (reset) {
                Logger.debug(ASRegistration.class, "newRegistration() resetting");

                Registrations.remove(rKey);

                // Deletion is checked afterwards with exists(), because delete() reports nothing
                // back; a file that survives is only logged.
                fileMgr.delete(fileName);
                if (fileMgr.exists(fileName)) {
                    Logger.warn(ASRegistration.class, "newRegistration(): reset failed - deleting old cached registration failed!!! (" + fileName + ")");
                }
            }

            RegistrationEntry re = Registrations.get(rKey);

            Logger.debug(ASRegistration.class, "newRegistration() re:" + re + (re == null ? "" : ", re._requests.size():" + re._requests.size() + ", re._reg:" + re._reg));

            // Only an absent entry, or one left behind by a failed request, leads to the cache
            // file or the network. A usable entry or an in-flight entry is handled in the else
            // branch.
            if ((re == null) || ((re._requests.size() == 0) && (re._reg == null))) {
                if (fileMgr.exists(fileName)) {
                    Logger.debug(ASRegistration.class, "newRegistration() " + fileName + " exists");

                    int size = fileMgr.getSize(fileName);

                    FileInputStream fis = fileMgr.openFileForReading(fileName);

                    // The buffer is sized from the size reported for the file and filled with a
                    // single read, then decoded as UTF-8 JSON.
                    byte[] buf = new byte[size];

                    try {
                        fis.read(buf);
                        fis.close();

                        final ASRegistration reg = fromJSON(NBSJSONObjectInstrumentation.init(new String(buf, "UTF-8")));

                        Logger.debug(ASRegistration.class, "newRegistration() cachedReg: (" + reg._nmaid + ", " + reg._deviceId + ", " + reg._platform + ", " + reg._asHost
                                + ", " + reg._asPort + ")");

                        // The stored tuple must match the requested one exactly. On a mismatch the
                        // code falls through to a server request, whose success overwrites this
                        // file.
                        if ((reg._nmaid.equals(nmaid)) && (reg._deviceId.equals(deviceId)) && (reg._platform.equals(platform)) && (reg._asHost.equals(asHost))
                                && (reg._asPort == asPort)) {
                            Logger.debug(ASRegistration.class, "newRegistration() cachedReg is equal to the requested");

                            // Registrations read from the cache carry no HTTP helper, so a new one
                            // is created with the caller's certificate settings.
                            reg._http = Factory.createHttpUtil(enableSelfSignedCert, certSummary, certData, context);

                            // Storing an entry that holds a registration and has an empty queue
                            // makes later calls take the reuse branch instead of reading the file
                            // again.
                            Registrations.put(rKey, new RegistrationEntry(reg));

                            // The reference is counted inside the lock, before the callback is
                            // posted, so the caller's later release() balances it.
                            ++reg._refCount;

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug(ASRegistration.class, "newRegistration() onNewRegistrationSucceeded(" + reg + ") on cachedReg");

                                    listener.onNewRegistrationSucceeded(reg);
                                }
                            });

                            return;
                        }
                    } catch (Exception e) {
                        Logger.warn(ASRegistration.class, "Exception thrown while accessing/parsing cached registration:" + e);

                        try {
                            fis.close();
                        } catch (IOException ioe) {
                            // ignored, the file is deleted below
                        }

                        fileMgr.delete(fileName);
                        if (fileMgr.exists(fileName)) {
                            Logger.warn(ASRegistration.class, "newRegistration(): cleaning up inaccessible/unparsable cached registration failed!!! (" + fileName + ")");
                        }
                    }
                }

                final String url = "https://" + asHost + ":" + asPort + "/oauth/client";

                Logger.debug(ASRegistration.class, "newRegistration() url" + url);

                // The caller is queued before the request is issued. Calls that arrive before the
                // response join this queue, further down, instead of sending a second request.
                // This put also replaces any failed entry left under the same key.
                Registrations.put(rKey, new RegistrationEntry(new RegistrationEntry.RegistrationRequest(listener, mainHandler)));

                // On success this helper becomes owned by the new registration; on failure it is
                // released in the callbacks.
                final HttpUtil http = Factory.createHttpUtil(enableSelfSignedCert, certSummary, certData, context);

                // The body is the JSON object of nmaid, deviceId and platform, and the credentials
                // go in a Basic header built from nmaid and password.
                http.request(1, url, HttpUtil.PROTOCOL_CONTENT_TYPE_JSON, constructRegistrationRequest(nmaid, deviceId, platform), new HttpUtil.ResponseCallback() {

                    @Override
                    public void okCallback(String response) {
                        ASError err = null;
                        ASRegistration newReg = null;

                        try {
                            JSONObject jsonResponse = NBSJSONObjectInstrumentation.init(response);

                            String clientId = jsonResponse.getString(KEY_CLIENT_ID);
                            String clientSecret = jsonResponse.getString(KEY_CLIENT_SECRET);

                            if ((clientId.length() == 0) || (clientSecret.length() == 0)) {
                                Logger.error(ASRegistration.class, "newRegistration() okCallback(): clientId/clientSecret is empty");

                                err = new ASError((short) 1);
                            }

                            if (err == null) {
                                newReg = new ASRegistration(rKey, nmaid, deviceId, platform, clientId, clientSecret, asHost, asPort, http);

                                FileOutputStream fos = fileMgr.openFileForWriting(fileName);

                                try {
                                    // The file holds the same JSON that fromJSON reads back, so a
                                    // later newRegistration with the same tuple can skip the
                                    // network.
                                    fos.write(newReg.toJSON().toString().getBytes());

                                    fos.close();
                                } catch (IOException ioe) {
                                    try {
                                        fos.close();
                                    } catch (IOException innerIoe) {
                                        // ignored, the file is deleted below
                                    }

                                    fileMgr.delete(fileName);
                                    if (fileMgr.exists(fileName)) {
                                        Logger.warn(ASRegistration.class, "newRegistration(): cleaning up unsuccessfully-cached-registration failed!!! (" + fileName
                                                + ")");
                                    }

                                    err = new ASError((short) 3);
                                }
                            }
                        } catch (JSONException jsone) {
                            Logger.error(ASRegistration.class, "newRegistration(): json parsing error!!! (" + response + ")");

                            err = new ASError((short) 1);
                        }

                        if (err == null) {
                            // These handlers retake SyncObj themselves, since this callback runs
                            // outside the lock held by newRegistration.
                            handleNewRegistrationSucceeded(rKey, newReg);
                        } else {
                            // The helper was never handed to a caller, so it is released directly.
                            http.release();

                            handleNewRegistrationFailed(rKey, err);
                        }
                    }

                    @Override
                    public void errorCallback(HttpUtil.HttpConnectionStatus status, int responseCode, String response) {
                        ASError error = null;

                        if (status == HttpUtil.HttpConnectionStatus.HTTP_CONNECTION_ERROR) {
                            error = new ASError(4, response);
                        } else {
                            error = new ASError(responseCode, response);
                        }

                        http.release();

                        handleNewRegistrationFailed(rKey, error);
                    }
                }, constructExtraHeaders(nmaid, password));
            } else {
                // An empty queue here means a registration already exists, so it is shared and
                // counted. Otherwise a request is still in flight and this caller only waits in
                // the queue.
                if (re._requests.size() == 0) {
                    final ASRegistration reg = re._reg;

                    ++reg._refCount;

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.debug(ASRegistration.class, "newRegistration() onNewRegistrationSucceeded(" + reg + ") on reuse");

                            listener.onNewRegistrationSucceeded(reg);
                        }
                    });
                } else {
                    Logger.debug(ASRegistration.class, "newRegistration() add listener");

                    re._requests.add(new RegistrationEntry.RegistrationRequest(listener, mainHandler));
                }
            }
        }
    }

    /**
     * Stores the registration in the entry and snapshots and clears the queue, all under the lock,
     * then posts the callbacks outside it. One reference is added per waiting caller; with three
     * queued callers _refCount goes from 0 to 3, and all three must call release().
     */
    private static void handleNewRegistrationSucceeded(String rKey, final ASRegistration reg) {
        List<RegistrationEntry.RegistrationRequest> requests = null;

        synchronized (SyncObj) {
            RegistrationEntry re = Registrations.get(rKey);

            re._reg = reg;

            requests = new LinkedList<RegistrationEntry.RegistrationRequest>(re._requests);

            reg._refCount += requests.size();

            re._requests.clear();
        }

        for (final RegistrationEntry.RegistrationRequest r : requests) {
            r._h.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(ASRegistration.class, "handleNewRegistrationSucceeded() onNewRegistrationSucceeded(" + reg + ") on new");

                    r._l.onNewRegistrationSucceeded(reg);
                }
            });
        }
    }

    /**
     * The queue is cleared while _reg stays null, which puts the entry into the state
     * newRegistration treats as absent, so the next call retries.
     */
    private static void handleNewRegistrationFailed(String rKey, final ASError error) {
        List<RegistrationEntry.RegistrationRequest> requests = null;

        synchronized (SyncObj) {
            RegistrationEntry re = Registrations.get(rKey);

            requests = new LinkedList<RegistrationEntry.RegistrationRequest>(re._requests);

            re._requests.clear();
        }

        for (final RegistrationEntry.RegistrationRequest r : requests) {
            r._h.post(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(ASRegistration.class, "handleNewRegistrationFailed() onNewRegistrationFailed(" + error + ")");

                    r._l.onNewRegistrationFailed(error);
                }
            });
        }
    }

    /**
     * A stored session is reused only if it is unexpired and either belongs to an equal login or
     * is anonymous on both sides. An expired match is renewed with its refresh token, and every
     * other case sends a fresh token request. All outcomes reach listener on its own handler.
     */
    void getSession(final ThirdPartyLogin login, final ASSession.SessionListener listener) {
        synchronized (_syncObj) {
            Logger.debug(this, "getSession(" + login + ")");

            final NMTHandler mainHandler = Factory.createNMTHandler();

            boolean reuseSess = false;
            boolean renewSess = false;

            String sKey = ((login == null) ? ANONYMOUS_KEY : (login.ProviderId + "_" + login.UserId));
            SessionEntry se = Sessions.get(sKey);

            final ASSession sess = (se == null) ? null : se._sess;

            Logger.debug(this, "getSession() se:" + se + ", sess:" + sess);

            Logger.debug(this, "getSession() (sess != null):" + (sess != null));

            // If the stored session belongs to a different login under the same key, neither flag
            // is set. A new token request is then made, still passing the stored session's user
            // id.
            if (sess != null) {
                Logger.debug(this, "getSession() (login != null):" + (login != null) + " 1");

                if (login != null) {
                    Logger.debug(this, "getSession() login.equals(sess._login):" + login.equals(sess._login));

                    if (login.equals(sess._login)) {
                        Logger.debug(this, "getSession() !sess.isExpired():" + (!sess.isExpired()) + " 1");

                        if (!sess.isExpired()) {
                            reuseSess = true;
                        } else {
                            renewSess = true;
                        }
                    }
                } else {
                    Logger.debug(this, "getSession() (sess._login == null):" + (sess._login == null));

                    if (sess._login == null) {
                        Logger.debug(this, "getSession() !sess.isExpired():" + (!sess.isExpired()) + " 2");

                        if (!sess.isExpired()) {
                            reuseSess = true;
                        } else {
                            renewSess = true;
                        }
                    }
                }
            }

            Logger.debug(this, "getSession() reuseSess:" + reuseSess + ", renewSess:" + renewSess);

            if (reuseSess) {
                final ASSession sessFinal = sess;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug(ASRegistration.this, "getSession() onGetSessionSucceeded() on reuse");

                        listener.onGetSessionSucceeded(sessFinal);
                    }
                });
            } else {
                // A missing entry is created with this caller queued. For an existing entry the
                // caller is appended; a queue of exactly one means no request was pending (a
                // stored session with an empty queue, for example), so this call sends one.
                if (se == null) {
                    Logger.debug(this, "getSession() creating new SessionEntry");

                    SessionEntry newEntry = new SessionEntry(new SessionEntry.SessionRequest(listener, mainHandler));

                    Sessions.put(sKey, newEntry);
                } else {
                    Logger.debug(this, "getSession() add listener");

                    se._requests.add(new SessionEntry.SessionRequest(listener, mainHandler));

                    // A request for this session is already in flight; this listener is served when it completes
                    if (se._requests.size() > 1) {
                        Logger.debug(this, "getSession() (se._requests.size() > 1): true so return");

                        return;
                    }
                }

                final String url = "https://" + _asHost + ":" + _asPort + "/oauth/token";

                Logger.debug(this, "getSession() url:" + url);

                final String sessionKey = sKey;

                final boolean renewSessFinal = renewSess;

                // The refresh token is sent only when renewing, and the user id only when a
                // session already exists. The client id and secret go in the Basic header.
                _http.request(1, url, HttpUtil.PROTOCOL_CONTENT_TYPE_OAUTH, ASSession.constructSessionRequest((renewSess ? sess.RefreshToken : null), login, (sess == null ? null
                        : sess.NuanceUserId)), new HttpUtil.ResponseCallback() {

                    @Override
                    public void okCallback(final String response) {
                        ASSession sess_ = null;
                        ASError err_ = null;
                        List<SessionEntry.SessionRequest> requests_ = null;

                        synchronized (_syncObj) {
                            Logger.debug(ASRegistration.this, "getSession() okCallback()");

                            SessionEntry se_ = Sessions.get(sessionKey);

                            try {
                                se_._sess = ASSession.fromJSON(NBSJSONObjectInstrumentation.init(response));
                                se_._sess._login = login;

                                sess_ = se_._sess;
                            } catch (JSONException jsone) {
                                Logger.error(ASRegistration.this, "getSession(): json parsing error!!! (" + response + ")");

                                err_ = new ASError((short) 1);
                            }

                            List<SessionEntry.SessionRequest> requests = se_._requests;

                            requests_ = new LinkedList<SessionEntry.SessionRequest>(requests);
                            se_._requests.clear();
                        }

                        for (SessionEntry.SessionRequest r : requests_) {
                            final ASSession.SessionListener l = r._l;
                            NMTHandler h = r._h;

                            if (err_ == null) {
                                final ASSession sessFinal = sess_;

                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug(ASRegistration.this, "getSession() okCallback() onGetSessionSucceeded() on "
                                                + (renewSessFinal ? "renew" : "new"));

                                        l.onGetSessionSucceeded(sessFinal);
                                    }
                                });
                            } else {
                                final ASError errFinal = err_;

                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug(ASRegistration.this, "getSession() okCallback() onGetSessionFailed(" + errFinal + ") on "
                                                + (renewSessFinal ? "renew" : "new"));

                                        l.onGetSessionFailed(errFinal);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void errorCallback(HttpUtil.HttpConnectionStatus status, int responseCode, String response) {
                        ASError error = null;
                        List<SessionEntry.SessionRequest> requests = null;

                        synchronized (_syncObj) {
                            Logger.debug(ASRegistration.this, "getSession() errorCallback() status:" + status + ", responseCode:" + responseCode + ", response:"
                                    + response);

                            SessionEntry se = Sessions.get(sessionKey);

                            if (status == HttpUtil.HttpConnectionStatus.HTTP_CONNECTION_ERROR) {
                                error = new ASError((short) 4);
                            } else if (status == HttpUtil.HttpConnectionStatus.HTTP_CONNECTION_ERROR_SECURITY) {
                                error = new ASError((short) 5);
                            } else {
                                error = new ASError(responseCode, response);
                            }

                            requests = new LinkedList<SessionEntry.SessionRequest>(se._requests);
                            se._requests.clear();
                        }

                        for (SessionEntry.SessionRequest r : requests) {
                            final ASSession.SessionListener l = r._l;
                            final ASError errFinal = error;

                            r._h.post(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.debug(ASRegistration.this, "getSession() errorCallback() onGetSessionFailed(" + errFinal + ") on " + (renewSessFinal ? "renew" : "new"));

                                    l.onGetSessionFailed(errFinal);
                                }
                            });
                        }
                    }
                }, constructExtraHeaders(_clientId, _clientSecret));
            }
        }
    }

    /**
     * Returns the user id of the session stored under the login's key, or null if there is none.
     * It checks neither expiry nor whether the stored session's login equals the one given.
     */
    public String getNuanceUserId(ThirdPartyLogin login) {
    	synchronized (_syncObj) {
	    	String sKey = ((login == null) ? ANONYMOUS_KEY : (login.ProviderId + "_" + login.UserId));
	    	SessionEntry se = Sessions.get(sKey);
	
	    	final ASSession sess = (se == null) ? null : se._sess;
	    	
	    	return sess != null ? sess.NuanceUserId : null;
    	}
    }
    
    public String getClientId() {
    	return _clientId;
    }
    
    /**
     * Each call undoes one delivered success. With two holders, the first call leaves 1 and the
     * second reaches 0, which releases the HTTP helper. The registry entry is removed only if it
     * still points to this object, because a reset may already have replaced it.
     */
    public void release() {
        synchronized (_syncObj) {
            synchronized (SyncObj) {
                Logger.debug(this, "release() _refCount:" + _refCount);

                --_refCount;

                if (_refCount == 0) {
                    Logger.debug(this, "release() releasing");

                    _http.release();

                    RegistrationEntry re = Registrations.get(_rKey);
                    if ((re != null) && (re._reg == this)) {
                        Registrations.remove(_rKey);
                    }
                }
            }
        }
    }

    /**
     * Builds a Basic credential from "user:password" in Base64; for user "a" and password "b" this
     * gives "Basic YTpi".
     */
    private static Map<String, String> constructExtraHeaders(String username, String password) {
        HashMap<String, String> extraHeaders = new HashMap<String, String>();

        String auth = "Basic " + Base64.encode(String.format("%s:%s", username, password).getBytes());

        extraHeaders.put("Authorization", auth);

        return extraHeaders;
    }

    /**
     * Request body for /oauth/client, using the same key names that toJSON writes.
     */
    private static String constructRegistrationRequest(String nmaid, String deviceId, String platform) {
        com.ixnotec.dragon.toolkit.oem.api.json.JSONObject o = new com.ixnotec.dragon.toolkit.oem.api.json.JSONObject();

        o.tryPut(KEY_NMAID, nmaid);
        o.tryPut(KEY_DEVICE_ID, deviceId);
        o.tryPut(KEY_PLATFORM, platform);

        return o.toString();
    }

    /**
     * Pairs the current session for one login key with the listeners waiting on a token request
     * for it. It is only read or changed under the owning registration's _syncObj.
     */
    private static class SessionEntry {
        private static class SessionRequest {
            private final ASSession.SessionListener _l;
            private final NMTHandler _h;

            private SessionRequest(ASSession.SessionListener l, NMTHandler h) {
                _l = l;
                _h = h;
            }
        }

        private List<SessionRequest> _requests = new LinkedList<SessionRequest>();

        private ASSession _sess = null;

        private SessionEntry(SessionRequest r) {
            _requests.add(r);                
        }
        private SessionEntry(ASSession s) {
        	_sess = s;
        }
    }

    /**
     * Pairs a registration with the listeners waiting for it. It is only read or changed under
     * SyncObj.
     */
    private static class RegistrationEntry {
        private static class RegistrationRequest {
            private final RegistrationListener _l;
            private final NMTHandler _h;

            private RegistrationRequest(RegistrationListener l, NMTHandler h) {
                _l = l;
                _h = h;
            }
        }

        private List<RegistrationRequest> _requests = new LinkedList<RegistrationRequest>();

        private ASRegistration _reg = null;

        private RegistrationEntry(RegistrationRequest r) {
            _requests.add(r);
        }

        private RegistrationEntry(ASRegistration r) {
            _reg = r;
        }
    }

    /**
     * Produces the cache file contents, including the client secret and the port as a number. Its
     * key set must stay in step with fromJSON, because a missing key makes the cached file
     * unreadable and causes it to be deleted.
     */
    @Override
    public com.ixnotec.dragon.toolkit.oem.api.json.JSONObject toJSON() {
        com.ixnotec.dragon.toolkit.oem.api.json.JSONObject o = new com.ixnotec.dragon.toolkit.oem.api.json.JSONObject();

        o.tryPut(KEY_KEY, _rKey);
        o.tryPut(KEY_NMAID, _nmaid);
        o.tryPut(KEY_DEVICE_ID, _deviceId);
        o.tryPut(KEY_PLATFORM, _platform);

        o.tryPut(KEY_CLIENT_ID, _clientId);
        o.tryPut(KEY_CLIENT_SECRET, _clientSecret);

        o.tryPut(KEY_AS_HOST, _asHost);
        o.tryPut(KEY_AS_PORT, _asPort);

        return o;
    }

    /**
     * Every key is required; getString and getInt throw JSONException when one is missing or of
     * the wrong type. The result has a null HTTP helper, which newRegistration replaces before
     * handing the registration to a caller.
     */
    public static ASRegistration fromJSON(org.json.JSONObject json) throws org.json.JSONException {
        ASRegistration reg = null;

        String rKey = json.getString(KEY_KEY);
        String nmaid = json.getString(KEY_NMAID);
        String deviceId = json.getString(KEY_DEVICE_ID);
        String platform = json.getString(KEY_PLATFORM);
        String clientId = json.getString(KEY_CLIENT_ID);
        String clientSecret = json.getString(KEY_CLIENT_SECRET);
        String asHost = json.getString(KEY_AS_HOST);
        int asPort = json.getInt(KEY_AS_PORT);

        reg = new ASRegistration(rKey, nmaid, deviceId, platform, clientId, clientSecret, asHost, asPort, null);

        return reg;
    }
}
