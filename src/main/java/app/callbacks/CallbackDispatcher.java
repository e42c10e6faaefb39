package app.callbacks;

import kotlin.text.StringsKt;

import metrics.ErrorInfo;

import camera.DynamicRange;
import camera.ForwardingImageReader;
import camera.SurfaceRequest;

import source.MediaLoadData;
import source.MediaPeriodId;

import io.flutter.plugin.common.MethodCall;

import credential.GetCredentialInterruptedException;

import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel;

import imaging.ImageReaderProxy;
import imaging.OnImageAvailableListener;

import app.widget.WidgetGeofenceStore;
import app.widget.AuthSessionStorage;
import app.widget.KeystoreCipher;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.os.Trace;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.firebase.FirebaseCommonRegistrar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import util.Preconditions;


import media.DrmInitData;
import media.Format;
import media.FlagSet;
import media.MalformedContentException;
import media.MediaConstants;
import media.PlaybackException;
import media.Player;
import media.Timeline;
import media.TrackGroupInfo;
import media.Tracks;

import adapter.Resolver;


import datasource.InvalidContentTypeException;
import datasource.InvalidResponseCodeException;

import exoplayer.PlayerImpl;

import runnables.EventReportTask;

/**
 * One class serves many callback interfaces. kind selects the behaviour in methods that have
 * several cases, and target and argument are cast to whatever that case expects. A kind paired
 * with objects of the wrong types fails with ClassCastException only when the callback runs.
 */
public final class CallbackDispatcher implements
        Resolver,
        OnImageAvailableListener,
        mediautil.IterationFinishedEvent,
        com.google.android.gms.tasks.OnFailureListener,
        MethodCallHandler,
        com.google.android.gms.tasks.OnCompleteListener,
        components.ComponentFactory,
        synchronization.CriticalSection,
        persistence.StoreFunction,
        mediautil.ListenerEvent {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Nothing is checked here. Callers must pass a target and argument whose types match the case
     * that kind selects.
     */
    public CallbackDispatcher(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (this.kind) {
            case 8: {
                beginsignin.BeginSignInController callback = (beginsignin.BeginSignInController) this.target;
                CancellationSignal signal = (CancellationSignal) this.argument;
                String errorType;
                // Only an ApiException whose status code is in interruptedCodes counts as
                // interrupted. Every other failure, including non-Api exceptions, becomes a
                // no-credentials error.
                if (exception instanceof api.ApiException
                        && onetap.OneTapErrors.interruptedCodes.contains(((api.ApiException) exception).status.statusCode)) {
                    errorType = "GET_INTERRUPTED";
                } else {
                    errorType = "GET_NO_CREDENTIALS";
                }

                // If the exception has no message, string concatenation appends "null".
                String message =
                        "During begin sign in, failure response from one tap: "
                                + exception.getMessage();
                // String switch over the error type, compiled to a hash code dispatch
                int hashCode = errorType.hashCode();
                credential.GetCredentialException failure;
                // Each hash match is confirmed with equals, so a string whose hash collides still
                // ends in the unknown exception.
                resolve: {
                    if (hashCode != -1567968963) {
                        if (hashCode != -154594663) {
                            if (hashCode == 1996705159
                                    && errorType.equals("GET_NO_CREDENTIALS")) {
                                failure = new credential.NoCredentialException(message);
                                break resolve;
                            }
                        } else if (errorType.equals("GET_INTERRUPTED")) {
                            failure = new GetCredentialInterruptedException(message);
                            break resolve;
                        }
                    } else if (errorType.equals("GET_CANCELED_TAG")) {
                        failure = new credential.GetCredentialCancellationException(message);
                        break resolve;
                    }
                    failure = new credential.GetCredentialUnknownException(message);
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                // A cancelled request gets no callback at all. The failure is posted to the
                // callback's executor only while the signal is not cancelled.
                if (!cancellation.CancellationChecks.isCancelled(signal)) {
                    callback.getExecutor().execute(new beginsignin.FailureDispatch(callback, failure, 0));
                }
                return;
            }
            case 9: {
                signinintent.SignInIntentController callback = (signinintent.SignInIntentController) this.target;
                CancellationSignal signal = (CancellationSignal) this.argument;
                String errorType;
                // Same mapping as the begin-sign-in case: only listed interrupted codes become
                // GET_INTERRUPTED.
                if (exception instanceof api.ApiException
                        && onetap.OneTapErrors.interruptedCodes.contains(((api.ApiException) exception).status.statusCode)) {
                    errorType = "GET_INTERRUPTED";
                } else {
                    errorType = "GET_NO_CREDENTIALS";
                }

                String message =
                        "During get sign-in intent, failure response from one tap: "
                                + exception.getMessage();
                // String switch over the error type, compiled to a hash code dispatch
                int hashCode = errorType.hashCode();
                credential.GetCredentialException failure;
                resolve: {
                    if (hashCode != -1567968963) {
                        if (hashCode != -154594663) {
                            if (hashCode == 1996705159
                                    && errorType.equals("GET_NO_CREDENTIALS")) {
                                failure = new credential.NoCredentialException(message);
                                break resolve;
                            }
                        } else if (errorType.equals("GET_INTERRUPTED")) {
                            failure = new GetCredentialInterruptedException(message);
                            break resolve;
                        }
                    } else if (errorType.equals("GET_CANCELED_TAG")) {
                        failure = new credential.GetCredentialCancellationException(message);
                        break resolve;
                    }
                    failure = new credential.GetCredentialUnknownException(message);
                }
                CredentialProviderPlayServicesImpl.Companion.getClass();
                // As above, a cancelled request is never notified.
                if (!cancellation.CancellationChecks.isCancelled(signal)) {
                    callback.getExecutor().execute(new signinintent.IntentFailureDispatch(callback, failure, 1));
                }
                return;
            }
            default: {
                location.LocationHelper callback = (location.LocationHelper) this.target;
                MethodChannel.Result result = (MethodChannel.Result) this.argument;
                callback.getClass();
                // Only ResolvableApiException is examined by status code. Status 6 tries to start
                // the resolution, and 8502 reports location services as disabled.
                if (exception instanceof api.ResolvableApiException) {
                    api.ResolvableApiException apiException = (api.ResolvableApiException) exception;
                    int statusCode = apiException.status.statusCode;
                    if (statusCode != 6) {
                        if (statusCode == 8502) {
                            result.error("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null);
                        }
                    } else {
                        try {
                            // The outcome of the resolution comes back through the activity result
                            // with request code 4097, so the code that handles that result must
                            // use the same number.
                            apiException.startResolutionForResult(callback.activity, 4097);
                        } catch (IntentSender.SendIntentException sendException) {
                            // If the resolution intent cannot be sent, the request is answered
                            // with an error.
                            result.error("SERVICE_STATUS_ERROR", "Could not resolve location request", null);
                        }
                    }
                } else {
                    result.error("SERVICE_STATUS_ERROR", "Unexpected error type received", null);
                }
                return;
            }
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        MethodChannel channel = (MethodChannel) this.target;
        AuthSessionStorage storage = (AuthSessionStorage) this.argument;
        Intrinsics.checkNotNullParameter(call, "call");
        // Only these seven method names are served; anything else gets notImplemented before any
        // argument is read.
        if (!CollectionsKt.listOf(new String[]{"encrypt", "decrypt", "readRecord", "compareAndSetRecord", "createReadWitness", "validateReadWitness", "revokeReadWitness"}).contains(call.method)) {
            result.notImplemented();
            return;
        }
        String key = (String) call.argument("key");
        String value = (String) call.argument("value");
        if (CollectionsKt.listOf(new String[]{"readRecord", "compareAndSetRecord"}).contains(call.method)) {
            Object callArguments = call.arguments;
            // Non-map arguments leave map null, which fails the compareAndSetRecord check below.
            // readRecord does not use the map.
            Map map = callArguments instanceof Map ? (Map) callArguments : null;
            // Only known record keys may be read or swapped
            boolean validKey = false;
            // Accepted keys end in ".fresh-v1". After the account-deletion-intent prefix they need
            // exactly 64 lowercase hex digits. After the full or guest-recovery prefix they need
            // an identifier of 1 to 253 characters that starts with a letter or digit and then
            // uses only letters, digits, dots and hyphens.
            if (key != null) {
                if (StringsKt.startsWith(key, "pelsatec.auth.encrypted.v1.neon.app.account-deletion-intent.", false)) {
                    if (key.endsWith(".fresh-v1")) {
                        String digest = StringsKt.removePrefix(key, "pelsatec.auth.encrypted.v1.neon.app.account-deletion-intent.");
                        if (digest.endsWith(".fresh-v1")) {
                            // 9 is the length of ".fresh-v1", so this strips the suffix before the
                            // hex check.
                            digest = digest.substring(0, digest.length() - 9);
                        }
                        Pattern pattern = Pattern.compile("^[0-9a-f]{64}$");
                        validKey = pattern.matcher(digest).matches();
                    }
                } else {
                    String prefix = null;
                    if (StringsKt.startsWith(key, "pelsatec.auth.encrypted.v1.neon.app.full.", false)) {
                        prefix = "pelsatec.auth.encrypted.v1.neon.app.full.";
                    } else if (StringsKt.startsWith(key, "pelsatec.auth.encrypted.v1.neon.app.guest-recovery.", false)) {
                        prefix = "pelsatec.auth.encrypted.v1.neon.app.guest-recovery.";
                    }
                    // The length test needs at least one character between prefix and suffix. For
                    // example, the full prefix followed directly by ".fresh-v1" has length prefix
                    // + 9 and is rejected.
                    if (prefix != null && key.endsWith(".fresh-v1") && key.length() > prefix.length() + 9) {
                        String identifier = key.substring(prefix.length(), key.length() - 9);
                        if (identifier.length() > 0 && identifier.length() <= 253) {
                            Pattern pattern = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9.-]*$");
                            validKey = pattern.matcher(identifier).matches();
                        }
                    }
                }
            }
            // compareAndSetRecord needs both "expected" and "next" present as keys, each null or a
            // String. An explicit null is allowed, but a missing key or a value of another type is
            // rejected as invalid.
            if (!validKey || (Intrinsics.areEqual(call.method, "compareAndSetRecord") && !(map != null && map.containsKey("expected") && map.containsKey("next") && (map.get("expected") == null || map.get("expected") instanceof String) && (map.get("next") == null || map.get("next") instanceof String)))) {
                result.error("auth_session_storage_invalid", "Invalid storage request.", null);
                return;
            }
            try {
                Object response;
                // The read and the conditional write both run under the shared
                // AuthSessionStorage.lock. No other holder of that lock can change the record between
                // the comparison and the write.
                synchronized (AuthSessionStorage.lock) {
                    if (Intrinsics.areEqual(call.method, "readRecord")) {
                        response = storage.readValue(key, false);
                    } else {
                        Intrinsics.checkNotNull(map);
                        Object expectedRaw = map.get("expected");
                        String expected = expectedRaw instanceof String ? (String) expectedRaw : null;
                        Object nextRaw = map.get("next");
                        String next = nextRaw instanceof String ? (String) nextRaw : null;
                        String current = storage.readValue(key, true);
                        // Succeeds when the record already holds the next value or still holds the expected one
                        if (Intrinsics.areEqual(current, next)) {
                            // When the record already holds next, the call reports true. This
                            // makes a repeated identical swap succeed. The value is written again
                            // only for a key whose last write is still pending, which finishes it.
                            if (AuthSessionStorage.pendingKeys.contains(key)) {
                                storage.writeValue(key, next);
                            }
                            response = true;
                        } else {
                            // Intrinsics.areEqual is null-safe, so a null expected matches only a
                            // null current value. The write happens only on a match, and the
                            // result tells the caller whether it did.
                            boolean determined = Intrinsics.areEqual(current, expected);
                            if (determined) {
                                storage.writeValue(key, next);
                            }
                            response = determined;
                        }
                    }
                }
                result.success(response);
            } catch (Exception storageException) {
                result.error("auth_session_storage_failed", "Private storage is unavailable.", null);
            }
            return;
        }
        if (CollectionsKt.listOf(new String[]{"createReadWitness", "validateReadWitness", "revokeReadWitness"}).contains(call.method)) {
            String ownershipId = (String) call.argument("ownershipId");
            String binding = (String) call.argument("binding");
            String witness = (String) call.argument("witness");
            // Witness calls need a non-blank key and a non-null ownershipId. A null binding or
            // witness is not caught here: it throws inside the try and is reported as
            // auth_session_storage_failed, not as invalid.
            if (key == null || StringsKt.isBlank(key) || ownershipId == null) {
                result.error("auth_session_storage_invalid", "Invalid storage request.", null);
                return;
            }
            try {
                String method = call.method;
                if (Intrinsics.areEqual(method, "createReadWitness")) {
                    KeystoreCipher cipher = AuthSessionStorage.sessionCipher;
                    if (binding == null) throw new IllegalArgumentException("Required value was null.");
                    result.success(WidgetGeofenceStore.signOfflinePayload(key, ownershipId, binding));
                } else if (Intrinsics.areEqual(method, "validateReadWitness")) {
                    KeystoreCipher cipher = AuthSessionStorage.sessionCipher;
                    if (binding == null) throw new IllegalArgumentException("Required value was null.");
                    if (witness == null) throw new IllegalArgumentException("Required value was null.");
                    result.success(WidgetGeofenceStore.hasOfflineReadGrant(key, ownershipId, binding, witness));
                } else {
                    KeystoreCipher cipher = AuthSessionStorage.sessionCipher;
                    // sessionDenied counts as true unless the argument is exactly Boolean.FALSE.
                    // An absent or non-boolean value is treated as denied.
                    WidgetGeofenceStore.revokeOfflineReadGrant(key, ownershipId, !Intrinsics.areEqual(call.argument("sessionDenied"), Boolean.FALSE), new GrantCallback(channel));
                    result.success(true);
                }
            } catch (Exception storageException) {
                result.error("auth_session_storage_failed", "Private storage is unavailable.", null);
            }
            return;
        }
        // encrypt and decrypt need a non-blank key and a non-null value. An empty value passes,
        // because only the key is checked for blankness.
        if (key == null || StringsKt.isBlank(key) || value == null) {
            result.error("auth_session_storage_invalid", "Invalid storage request.", null);
            return;
        }
        try {
            // Only "encrypt" and "decrypt" can reach this line, so anything that is not "encrypt"
            // decrypts.
            result.success(Intrinsics.areEqual(call.method, "encrypt") ? AuthSessionStorage.sessionCipher.encrypt(key, value) : AuthSessionStorage.sessionCipher.decrypt(key, value));
        } catch (Exception storageException) {
            result.error("auth_session_storage_failed", "Private storage is unavailable.", null);
        }
    }

    @Override
    public void invoke(Object value, FlagSet flags) {
        analytics.AnalyticsCollector target = (analytics.AnalyticsCollector) this.target;
        Player timeline = (Player) this.argument;
        analytics.MediaMetricsListener sink = (analytics.MediaMetricsListener) value;
        // Copies the event time of every flagged key. A flagged key with no recorded event time
        // throws NullPointerException through getClass.
        SparseArray eventTimes = target.eventTimes;
        SparseArray array = new SparseArray<>(flags.flags.size());
        for (int index = 0; index < flags.flags.size(); index++) {
            SparseBooleanArray flagArray = flags.flags;
            Preconditions.checkIndex(index, flagArray.size());
            int eventKey = flagArray.keyAt(index);
            analytics.EventTime eventTime = (analytics.EventTime) eventTimes.get(eventKey);
            eventTime.getClass();
            array.append(eventKey, eventTime);
        }
        sink.getClass();
        // An empty flag set does nothing, including no session updates and no state reports.
        if (flags.flags.size() != 0) {
            int index = 0;
            while (true) {
                int size = flags.flags.size();
                int automatic = 1;
                if (index >= size) {
                    break;
                }
                SparseBooleanArray flagArray = flags.flags;
                Preconditions.checkIndex(index, flagArray.size());
                int eventKey = flagArray.keyAt(index);
                analytics.EventTime eventTime = (analytics.EventTime) array.get(eventKey);
                eventTime.getClass();
                // Key 0 carries a new timeline. Sessions that cannot move to it, or that are
                // finished at this event, are removed. Only sessions that were created get
                // onSessionFinished.
                if (eventKey == 0) {
                    analytics.SessionManager manager = sink.sessionManager;
                    synchronized (manager) {
                        manager.listener.getClass();
                        Timeline previousTimeline = manager.currentTimeline;
                        manager.currentTimeline = eventTime.timeline;
                        Iterator iterator = manager.sessions.values().iterator();
                        while (iterator.hasNext()) {
                            analytics.SessionDescriptor session = (analytics.SessionDescriptor) iterator.next();
                            if (session.tryResolvingToNewTimeline(previousTimeline, manager.currentTimeline) && !session.isFinishedAt(eventTime)) {
                                continue;
                            }
                            // Removal goes through the iterator so the sessions map can shrink
                            // during the loop without ConcurrentModificationException.
                            iterator.remove();
                            if (session.sessionId.equals(manager.currentSessionId)) {
                                manager.clearCurrentSession(session);
                            }
                            if (session.isCreated) {
                                manager.listener.onSessionFinished(eventTime, session.sessionId);
                            }
                        }
                        manager.updateCurrentSession(eventTime);
                    }
                } else if (eventKey == 11) {
                    analytics.SessionManager manager = sink.sessionManager;
                    // Key 11 uses the discontinuity reason stored on the listener. Sessions
                    // finished at this event are dropped the same way as for a timeline change.
                    int reason = sink.discontinuityReason;
                    synchronized (manager) {
                        manager.listener.getClass();
                        if (reason != 0) {
                            automatic = 0;
                        }
                        Iterator iterator = manager.sessions.values().iterator();
                        while (iterator.hasNext()) {
                            analytics.SessionDescriptor session = (analytics.SessionDescriptor) iterator.next();
                            if (session.isFinishedAt(eventTime)) {
                                iterator.remove();
                                boolean equals = session.sessionId.equals(manager.currentSessionId);
                                if (equals) {
                                    manager.clearCurrentSession(session);
                                }
                                if (session.isCreated) {
                                    if (automatic != 0 && equals) {
                                        boolean active = session.isActive;
                                    }
                                    manager.listener.onSessionFinished(eventTime, session.sessionId);
                                }
                            }
                        }
                        manager.updateCurrentSession(eventTime);
                    }
                } else {
                    sink.sessionManager.updateSessions(eventTime);
                }
                index++;
            }
            // One timestamp is shared by every event reported in this pass, so all of them have
            // the same offset from startTimeMs.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (flags.flags.get(0)) {
                analytics.EventTime eventTime = (analytics.EventTime) array.get(0);
                eventTime.getClass();
                if (sink.metricsBuilder != null) {
                    sink.updateTimelineMetrics(eventTime.timeline, eventTime.mediaPeriodId);
                }
            }
            if (flags.flags.get(2) && sink.metricsBuilder != null) {
                PlayerImpl player = (PlayerImpl) timeline;
                player.verifyApplicationThread();
                // Uses the DRM data of the first selected track that has any, scanning groups and
                // tracks in order. No such track leaves format null, and no DRM type is set.
                collect.UnmodifiableListIterator periods = player.playbackInfo.trackSelectorResult.tracks.groups.listIterator(0);
                DrmInitData format;
                search:
                while (true) {
                    if (!periods.hasNext()) {
                        format = null;
                        break;
                    }
                    TrackGroupInfo group = (TrackGroupInfo) periods.next();
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        if (group.selected[trackIndex]) {
                            format = group.mediaTrackGroup.formats[trackIndex].drmInitData;
                            if (format != null) {
                                break search;
                            }
                        }
                    }
                }
                if (format != null) {
                    PlaybackMetrics.Builder metrics = sink.metricsBuilder;
                    // The first scheme matching one of the three known UUIDs decides the type. An
                    // empty scheme list or no match gives 1.
                    int schemeIndex = 0;
                    int drmType;
                    while (true) {
                        if (schemeIndex >= format.schemeDataCount) {
                            drmType = 1;
                            break;
                        }
                        UUID uuid = format.schemeDatas[schemeIndex].uuid;
                        if (uuid.equals(MediaConstants.WIDEVINE_UUID)) {
                            drmType = 3;
                            break;
                        }
                        if (uuid.equals(MediaConstants.PLAYREADY_UUID)) {
                            drmType = 2;
                            break;
                        }
                        if (uuid.equals(MediaConstants.CLEARKEY_UUID)) {
                            drmType = 6;
                            break;
                        }
                        schemeIndex++;
                    }
                    analytics.MetricsEvents.setDrmType(metrics, drmType);
                }
            }
            if (flags.flags.get(1011)) {
                sink.audioUnderruns++;
            }
            // A pending player error is reported once and then cleared, so the next batch does not
            // report it again.
            PlaybackException playerError = sink.pendingPlayerError;
            int newState;
            if (playerError == null) {
                newState = 13;
            } else {
                newState = 13;
                int errorCode = playerError.errorCode;
                Context context = sink.context;
                int isManifest = sink.ioErrorType == 4 ? 1 : 0;
                ErrorInfo errorInfo;
                if (errorCode == 1001) {
                    errorInfo = new ErrorInfo(20, 0, 5);
                } else {
                    int formatSupport;
                    int isRendererError;
                    if (playerError instanceof exoplayer.ExoPlaybackException) {
                        exoplayer.ExoPlaybackException exoError = (exoplayer.ExoPlaybackException) playerError;
                        isRendererError = exoError.type == 1 ? 1 : 0;
                        formatSupport = exoError.rendererFormatSupport;
                    } else {
                        formatSupport = 0;
                        isRendererError = 0;
                    }
                    // Apart from error code 1001, the error must have a cause; a null cause throws
                    // NullPointerException through getClass.
                    Throwable cause = playerError.getCause();
                    cause.getClass();
                    // Causes are tested in this order and the first match wins. The response code
                    // and the decoder or DRM diagnostic codes travel as the sub error code.
                    if (cause instanceof IOException) {
                        if (cause instanceof InvalidResponseCodeException) {
                            int responseCode = ((InvalidResponseCodeException) cause).responseCode;
                            errorInfo = new ErrorInfo(5, responseCode, 5);
                        } else if (cause instanceof InvalidContentTypeException || cause instanceof MalformedContentException) {
                            errorInfo = new ErrorInfo(isManifest != 0 ? 10 : 11, 0, 5);
                        } else {
                            boolean isHttpError = cause instanceof datasource.HttpDataSourceException;
                            if (isHttpError || cause instanceof datasource.UdpDataSourceException) {
                                // Network type 1 from the observer takes precedence over
                                // host-lookup and timeout causes for HTTP and UDP failures.
                                if (mediautil.NetworkTypeObserver.getInstance(context).getNetworkType() == 1) {
                                    errorInfo = new ErrorInfo(3, 0, 5);
                                } else {
                                    Throwable innerCause = cause.getCause();
                                    if (innerCause instanceof UnknownHostException) {
                                        errorInfo = new ErrorInfo(6, 0, 5);
                                    } else if (innerCause instanceof SocketTimeoutException) {
                                        errorInfo = new ErrorInfo(7, 0, 5);
                                    } else if (isHttpError && ((datasource.HttpDataSourceException) cause).type == 1) {
                                        errorInfo = new ErrorInfo(4, 0, 5);
                                    } else {
                                        errorInfo = new ErrorInfo(8, 0, 5);
                                    }
                                }
                            } else if (errorCode == 1002) {
                                errorInfo = new ErrorInfo(21, 0, 5);
                            } else if (cause instanceof drm.DrmSessionException) {
                                Throwable innerCause = cause.getCause();
                                innerCause.getClass();
                                if (innerCause instanceof MediaDrm.MediaDrmStateException) {
                                    // The diagnostic code is kept as the sub code and also mapped
                                    // through drmErrorCode. Results other than 6002 to 6005 fall
                                    // back to 27.
                                    int diagnosticCode = mediautil.Util.diagnosticErrorCode(((MediaDrm.MediaDrmStateException) innerCause).getDiagnosticInfo());
                                    int drmErrorType;
                                    switch (mediautil.Util.drmErrorCode(diagnosticCode)) {
                                        case 6002: {
                                            drmErrorType = 24;
                                            break;
                                        }
                                        case 6003: {
                                            drmErrorType = 28;
                                            break;
                                        }
                                        case 6004: {
                                            drmErrorType = 25;
                                            break;
                                        }
                                        case 6005: {
                                            drmErrorType = 26;
                                            break;
                                        }
                                        default: {
                                            drmErrorType = 27;
                                            break;
                                        }
                                    }
                                    errorInfo = new ErrorInfo(drmErrorType, diagnosticCode, 5);
                                } else if (innerCause instanceof MediaDrmResetException) {
                                    errorInfo = new ErrorInfo(27, 0, 5);
                                } else if (innerCause instanceof NotProvisionedException) {
                                    errorInfo = new ErrorInfo(24, 0, 5);
                                } else if (innerCause instanceof DeniedByServerException) {
                                    errorInfo = new ErrorInfo(29, 0, 5);
                                } else if (innerCause instanceof drm.KeysExpiredException) {
                                    errorInfo = new ErrorInfo(23, 0, 5);
                                } else if (innerCause instanceof drm.MissingSchemeDataException) {
                                    errorInfo = new ErrorInfo(28, 0, 5);
                                } else {
                                    errorInfo = new ErrorInfo(30, 0, 5);
                                }
                            } else if (cause instanceof datasource.FileDataSourceException && cause.getCause() instanceof FileNotFoundException) {
                                Throwable innerCause = cause.getCause();
                                innerCause.getClass();
                                Throwable rootCause = innerCause.getCause();
                                if (rootCause instanceof ErrnoException && ((ErrnoException) rootCause).errno == OsConstants.EACCES) {
                                    errorInfo = new ErrorInfo(32, 0, 5);
                                } else {
                                    errorInfo = new ErrorInfo(31, 0, 5);
                                }
                            } else {
                                errorInfo = new ErrorInfo(9, 0, 5);
                            }
                        }
                    } else {
                        // drmErrorType starts at 24 so the 6002 case in the crypto switch below
                        // can just break and keep it. In the MediaDrmStateException switch above,
                        // the same 6002 result is set explicitly.
                        int drmErrorType = 24;
                        // For renderer errors, format support decides the code: 0 or 1 gives 35, 3
                        // gives 15, and 2 gives 23. Any other value goes on to the cause checks
                        // below.
                        if (isRendererError != 0 && (formatSupport == 0 || formatSupport == 1)) {
                            errorInfo = new ErrorInfo(35, 0, 5);
                        } else if (isRendererError != 0 && formatSupport == 3) {
                            errorInfo = new ErrorInfo(15, 0, 5);
                        } else if (isRendererError == 0 || formatSupport != 2) {
                            if (cause instanceof codec.DecoderInitException) {
                                int diagnosticCode = mediautil.Util.diagnosticErrorCode(((codec.DecoderInitException) cause).diagnosticInfo);
                                errorInfo = new ErrorInfo(13, diagnosticCode, 5);
                            } else if (cause instanceof codec.DecoderException) {
                                int decoderErrorCode = ((codec.DecoderException) cause).errorCode;
                                errorInfo = new ErrorInfo(14, decoderErrorCode, 5);
                            } else if (cause instanceof OutOfMemoryError) {
                                errorInfo = new ErrorInfo(14, 0, 5);
                            } else if (cause instanceof support.AudioInitException) {
                                support.AudioInitException initException = (support.AudioInitException) cause;
                                errorInfo = new ErrorInfo(17, 0, 5);
                            } else if (cause instanceof support.AudioWriteException) {
                                int writeErrorCode = ((support.AudioWriteException) cause).errorCode;
                                errorInfo = new ErrorInfo(18, writeErrorCode, 5);
                            } else if (cause instanceof MediaCodec.CryptoException) {
                                int cryptoErrorCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                                switch (mediautil.Util.drmErrorCode(cryptoErrorCode)) {
                                    case 6002: {
                                        break;
                                    }
                                    case 6003: {
                                        drmErrorType = 28;
                                        break;
                                    }
                                    case 6004: {
                                        drmErrorType = 25;
                                        break;
                                    }
                                    case 6005: {
                                        drmErrorType = 26;
                                        break;
                                    }
                                    default: {
                                        drmErrorType = 27;
                                        break;
                                    }
                                }
                                errorInfo = new ErrorInfo(drmErrorType, cryptoErrorCode, 5);
                            } else {
                                errorInfo = new ErrorInfo(22, 0, 5);
                            }
                        } else {
                            errorInfo = new ErrorInfo(23, 0, 5);
                        }
                    }
                }
                // Time since creation is measured on the elapsed-realtime clock. For example, a
                // start of 1000 ms and a current time of 4500 ms gives 3500.
                PlaybackErrorEvent event = analytics.MetricsEvents.newErrorEventBuilder().setTimeSinceCreatedMillis(elapsedRealtime - sink.startTimeMs).setErrorCode(errorInfo.errorCode).setSubErrorCode(errorInfo.subErrorCode).setException(playerError).build();
                // Events are handed to sink.executor, so reporting does not run on the calling
                // thread.
                sink.executor.execute(new EventReportTask(4, sink, event));
                sink.hasReportedEvent = true;
                sink.pendingPlayerError = null;
            }
            if (flags.flags.get(2)) {
                PlayerImpl player = (PlayerImpl) timeline;
                player.verifyApplicationThread();
                Tracks tracks = player.playbackInfo.trackSelectorResult.tracks;
                boolean hasVideo = tracks.containsType(2);
                boolean hasAudio = tracks.containsType(1);
                boolean hasText = tracks.containsType(3);
                // Formats are cleared only when the new tracks contain at least one of video,
                // audio or text. A selection with none of them leaves all current formats as they
                // are.
                if (hasVideo || hasAudio || hasText) {
                    if (!hasVideo && !Objects.equals(sink.currentVideoFormat, null)) {
                        int reason = sink.currentVideoFormat == null ? 1 : 0;
                        sink.currentVideoFormat = null;
                        sink.reportTrackChange(1, elapsedRealtime, null, reason);
                    }
                    if (!hasAudio && !Objects.equals(sink.currentAudioFormat, null)) {
                        int reason = sink.currentAudioFormat == null ? 1 : 0;
                        sink.currentAudioFormat = null;
                        sink.reportTrackChange(0, elapsedRealtime, null, reason);
                    }
                    if (!hasText && !Objects.equals(sink.currentTextFormat, null)) {
                        int reason = sink.currentTextFormat == null ? 1 : 0;
                        sink.currentTextFormat = null;
                        sink.reportTrackChange(2, elapsedRealtime, null, reason);
                    }
                }
            }
            // A pending video format is held until its height is known (not -1). Audio and text
            // are consumed as soon as they can be reported.
            if (sink.canReportPendingFormat(sink.pendingVideoFormat)) {
                formats.PendingFormatUpdate pending = sink.pendingVideoFormat;
                Format pendingFormat = (Format) pending.format;
                if (pendingFormat.height != -1) {
                    int selectionReason = pending.selectionReason;
                    if (!Objects.equals(sink.currentVideoFormat, pendingFormat)) {
                        // A first format with selection reason 0 is reported with reason 1. A
                        // change from an existing format keeps its own reason.
                        int reason = sink.currentVideoFormat == null && selectionReason == 0 ? 1 : selectionReason;
                        sink.currentVideoFormat = pendingFormat;
                        sink.reportTrackChange(1, elapsedRealtime, pendingFormat, reason);
                    }
                    sink.pendingVideoFormat = null;
                }
            }
            if (sink.canReportPendingFormat(sink.pendingAudioFormat)) {
                formats.PendingFormatUpdate pending = sink.pendingAudioFormat;
                Format pendingFormat = (Format) pending.format;
                int selectionReason = pending.selectionReason;
                if (!Objects.equals(sink.currentAudioFormat, pendingFormat)) {
                    int reason = sink.currentAudioFormat == null && selectionReason == 0 ? 1 : selectionReason;
                    sink.currentAudioFormat = pendingFormat;
                    sink.reportTrackChange(0, elapsedRealtime, pendingFormat, reason);
                }
                sink.pendingAudioFormat = null;
            }
            if (sink.canReportPendingFormat(sink.pendingTextFormat)) {
                formats.PendingFormatUpdate pending = sink.pendingTextFormat;
                Format pendingFormat = (Format) pending.format;
                int selectionReason = pending.selectionReason;
                if (!Objects.equals(sink.currentTextFormat, pendingFormat)) {
                    int reason = sink.currentTextFormat == null && selectionReason == 0 ? 1 : selectionReason;
                    sink.currentTextFormat = pendingFormat;
                    sink.reportTrackChange(2, elapsedRealtime, pendingFormat, reason);
                }
                sink.pendingTextFormat = null;
            }
            // Maps the observed network type to the PlaybackMetrics network type
            int networkType;
            switch (mediautil.NetworkTypeObserver.getInstance(sink.context).getNetworkType()) {
                case 0: {
                    networkType = 0;
                    break;
                }
                case 1: {
                    networkType = 9;
                    break;
                }
                case 2: {
                    networkType = 2;
                    break;
                }
                case 3: {
                    networkType = 4;
                    break;
                }
                case 4: {
                    networkType = 5;
                    break;
                }
                case 5: {
                    networkType = 6;
                    break;
                }
                case 7: {
                    networkType = 3;
                    break;
                }
                case 9: {
                    networkType = 8;
                    break;
                }
                case 10: {
                    networkType = 7;
                    break;
                }
                default: {
                    networkType = 1;
                    break;
                }
            }
            // A network event is sent only when the mapped type differs from the last one sent.
            if (networkType != sink.networkType) {
                sink.networkType = networkType;
                NetworkEvent event = analytics.MetricsEvents.newNetworkEventBuilder().setNetworkType(networkType).setTimeSinceCreatedMillis(elapsedRealtime - sink.startTimeMs).build();
                sink.executor.execute(new EventReportTask(3, sink, event));
            }
            PlayerImpl player = (PlayerImpl) timeline;
            // Seeking ends as soon as the player leaves state 2.
            if (player.getPlaybackState() != 2) {
                sink.isSeeking = false;
            }
            player.verifyApplicationThread();
            // The fatal flag is cleared once the player has no error, and set only when an error
            // exists and key 10 is in this batch.
            if (player.playbackInfo.playbackError == null) {
                sink.hasFatalError = false;
            } else if (flags.flags.get(10)) {
                sink.hasFatalError = true;
            }
            int playbackState = player.getPlaybackState();
            // Seeking takes priority over every other state. With a fatal error, newState keeps
            // the value chosen during error reporting.
            if (sink.isSeeking) {
                newState = 5;
            } else if (!sink.hasFatalError) {
                if (playbackState == 4) {
                    newState = 11;
                } else {
                    newState = 12;
                    if (playbackState == 2) {
                        int previousState = sink.playbackState;
                        // Buffering right after state 0, 2 or 12 is reported as 2. Otherwise the
                        // result depends on playWhenReady and on whether playback is suppressed.
                        if (previousState == 0 || previousState == 2 || previousState == 12) {
                            newState = 2;
                        } else if (!player.getPlayWhenReady()) {
                            newState = 7;
                        } else {
                            player.verifyApplicationThread();
                            if (player.playbackInfo.suppressionReason != 0) {
                                newState = 10;
                            } else {
                                newState = 6;
                            }
                        }
                    } else if (playbackState == 3) {
                        if (!player.getPlayWhenReady()) {
                            newState = 4;
                        } else {
                            player.verifyApplicationThread();
                            if (player.playbackInfo.suppressionReason != 0) {
                                newState = 9;
                            } else {
                                newState = 3;
                            }
                        }
                    } else if (playbackState != 1 || sink.playbackState == 0) {
                        newState = sink.playbackState;
                    }
                }
            }
            // A state event is sent only on change, and it also marks that an event has been
            // reported.
            if (sink.playbackState != newState) {
                sink.playbackState = newState;
                sink.hasReportedEvent = true;
                PlaybackStateEvent event = analytics.MetricsEvents.newStateEventBuilder().setState(sink.playbackState).setTimeSinceCreatedMillis(elapsedRealtime - sink.startTimeMs).build();
                sink.executor.execute(new EventReportTask(6, sink, event));
            }
            // Key 1028 ends every session: the current one is cleared first, then all are removed,
            // and created ones are reported as finished. The current session id must still be in
            // the map, or getClass throws.
            if (flags.flags.get(1028)) {
                analytics.SessionManager manager = sink.sessionManager;
                analytics.EventTime eventTime = (analytics.EventTime) array.get(1028);
                eventTime.getClass();
                synchronized (manager) {
                    String currentSessionId = manager.currentSessionId;
                    if (currentSessionId != null) {
                        analytics.SessionDescriptor session = manager.sessions.get(currentSessionId);
                        session.getClass();
                        manager.clearCurrentSession(session);
                    }
                    Iterator iterator = manager.sessions.values().iterator();
                    while (iterator.hasNext()) {
                        analytics.SessionDescriptor session = (analytics.SessionDescriptor) iterator.next();
                        iterator.remove();
                        if (session.isCreated) {
                            analytics.MediaMetricsListener listener = manager.listener;
                            if (listener != null) {
                                listener.onSessionFinished(eventTime, session.sessionId);
                            }
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void invoke(Object value) {
        analytics.EventTime target = (analytics.EventTime) this.target;
        MediaLoadData event = (MediaLoadData) this.argument;
        analytics.MediaMetricsListener sink = (analytics.MediaMetricsListener) value;
        sink.getClass();
        MediaPeriodId periodId = target.mediaPeriodId;
        if (periodId != null) {
            Format trackFormat = event.trackFormat;
            trackFormat.getClass();
            int selectionReason = event.trackSelectionReason;
            analytics.SessionManager manager = sink.sessionManager;
            Timeline eventTimeline = target.timeline;
            periodId.getClass();
            // The pending update carries the session of its media period so it can later be
            // matched against the current session.
            String sessionId = manager.getSessionForMediaPeriodId(eventTimeline, periodId);
            formats.PendingFormatUpdate update = new formats.PendingFormatUpdate(trackFormat, selectionReason, sessionId);
            int trackType = event.trackType;
            if (trackType != 0) {
                if (trackType == 1) {
                    sink.pendingAudioFormat = update;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    sink.pendingTextFormat = update;
                    return;
                }
            }
            sink.pendingVideoFormat = update;
        }
    }

    @Override
    public void onImageAvailable(ImageReaderProxy sink) {
        switch (this.kind) {
            case 3: {
                // The listener gets the forwarding reader, not the reader passed in, so it reads
                // images through the wrapper.
                ForwardingImageReader target = (ForwardingImageReader) this.target;
                OnImageAvailableListener other = (OnImageAvailableListener) this.argument;
                target.getClass();
                other.onImageAvailable(target);
                return;
            }
            default: {
                ImageReaderProxy target = (ImageReaderProxy) this.target;
                OnImageAvailableListener other = (OnImageAvailableListener) this.argument;
                target.getClass();
                other.onImageAvailable(target);
                return;
            }
        }
    }

    @Override
    public Object create(components.ComponentContainer chain) {
        switch (this.kind) {
            // Kind 20 builds a library version whose value is chosen by config.kind. An empty
            // string stands for a value that is unavailable.
            case 20: {
                String name = (String) this.target;
                support.VersionSource config = (support.VersionSource) this.argument;
                Context context = (Context) chain.get(Context.class);
                String value;
                switch (config.kind) {
                    case 6: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.targetSdkVersion);
                        } else {
                            value = "";
                        }
                        break;
                    }
                    case 7: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            value = String.valueOf(applicationInfo.minSdkVersion);
                        } else {
                            value = "";
                        }
                        break;
                    }
                    case 8: {
                        int sdkInt = Build.VERSION.SDK_INT;
                        // Device types are tested in order and the first match wins. The embedded
                        // feature is queried only from API 26 on.
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            value = "tv";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            value = "watch";
                        } else if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            value = "auto";
                        } else if (sdkInt >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            value = "embedded";
                        } else {
                            value = "";
                        }
                        break;
                    }
                    default: {
                        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            value = FirebaseCommonRegistrar.a(installerPackageName);
                        } else {
                            value = "";
                        }
                        break;
                    }
                }
                return new versions.LibraryVersion(name, value);
            }
            default: {
                String name = (String) this.target;
                components.Component delegate = (components.Component) this.argument;
                try {
                    // The trace section is ended in finally, so a throwing factory still closes
                    // it.
                    Trace.beginSection(name);
                    return delegate.factory.create(chain);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 24: {
                upload.Uploader owner = (upload.Uploader) this.target;
                Iterable ids = (Iterable) this.argument;
                persistence.EventStore store = (persistence.EventStore) owner.eventStore;
                store.getClass();
                // An empty id set runs no statement.
                if (ids.iterator().hasNext()) {
                    String sql = "DELETE FROM events WHERE _id in " + persistence.EventStore.toIdList(ids);
                    store.getDatabase().compileStatement(sql).execute();
                }
                return null;
            }
            default: {
                upload.Uploader owner = (upload.Uploader) this.target;
                // Every value must be an Integer. Each entry records its count as dropped under
                // its key with the INVALID_PAYLOD reason.
                for (Map.Entry entry : (Set<Map.Entry>) ((HashMap) this.argument).entrySet()) {
                    persistence.MetricsStore metricsStore = owner.metricsStore;
                    long count = ((Integer) entry.getValue()).intValue();
                    logging.DropReason reason = logging.DropReason.INVALID_PAYLOD;
                    String key = (String) entry.getKey();
                    ((persistence.EventStore) metricsStore).recordLogEventDropped(count, reason, key);
                }
                return null;
            }
        }
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task task) {
        switch (this.kind) {
            case 14: {
                ArrayList geofences = (ArrayList) this.target;
                SharedPreferences preferences = (SharedPreferences) this.argument;
                Intrinsics.checkNotNullParameter(task, "task");
                if (task.isSuccessful()) {
                    Log.i("NorthwindGeofences", "registered " + geofences.size() + " geofences");
                } else {
                    // commit writes synchronously, so the reset flag is stored before this
                    // callback returns.
                    preferences.edit().putBoolean("registered", false).commit();
                    Exception exception = task.getException();
                    // Only the exception's class name is logged. Without an exception the log
                    // shows "null".
                    Log.w("NorthwindGeofences", "geofence registration failed: " + (exception != null ? exception.getClass().getSimpleName() : null));
                }
                return;
            }
            default: {
                ((messaging.IntentHandler) this.target).handleIntent((Intent) this.argument);
            }
        }
    }

    @Override
    public Object attachCompleter(adapter.Completer completer) {
        switch (this.kind) {
            case 2: {
                camera.CameraX owner = (camera.CameraX) this.target;
                Context context = (Context) this.argument;
                Executor executor = owner.cameraExecutor;
                // The start time is taken here, before the init task is queued on the camera
                // executor.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                executor.execute(new camera.CameraInitTask(owner, context, executor, 1, completer, elapsedRealtime));
                return "CameraX initInternal";
            }
            case 4: {
                SurfaceRequest request = (SurfaceRequest) this.target;
                AtomicReference ref = (AtomicReference) this.argument;
                // The completer is only stored; whoever reads ref later completes the future.
                ref.set(completer);
                // The hash code is included so the label tells different requests apart.
                return "SurfaceRequest-surface-recreation(" + request.hashCode() + ")";
            }
            case 12: {
                processing.SurfaceProcessor owner = (processing.SurfaceProcessor) this.target;
                DynamicRange config = (DynamicRange) this.argument;
                Map map = Collections.EMPTY_MAP;
                owner.executeSafely(new support.RendererInitTask(owner, config, completer), new imaging.FallbackTask(2));
                return "Init GlRenderer";
            }
            case 16: {
                effects.DualSurfaceProcessor owner = (effects.DualSurfaceProcessor) this.target;
                DynamicRange config = (DynamicRange) this.argument;
                Map map = Collections.EMPTY_MAP;
                owner.executeSafely(new support.RendererInitTask(owner, config, completer), new imaging.FallbackTask(2));
                return "Init GlRenderer";
            }
            default: {
                coroutines.DeferredJob owner = (coroutines.DeferredJob) this.target;
                String name = (String) this.argument;
                // The future completes when the job completes, whether it finishes normally or
                // not.
                owner.invokeOnCompletion(new handlers.CompletionHandler(8, completer, owner));
                return name;
            }
        }
    }

    /**
     * Fixes kind 12, the attachCompleter case that expects a SurfaceProcessor and a DynamicRange.
     */
    public CallbackDispatcher(processing.SurfaceProcessor target, DynamicRange argument) {
        this.kind = 12;
        Map map = Collections.EMPTY_MAP;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Fixes kind 16, the attachCompleter case that expects a DualSurfaceProcessor and a
     * DynamicRange.
     */
    public CallbackDispatcher(effects.DualSurfaceProcessor target, DynamicRange argument) {
        this.kind = 16;
        Map map = Collections.EMPTY_MAP;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object applyToDatabase(Object input) {
        persistence.EventStore store = (persistence.EventStore) this.target;
        transport.TransportContext query = (transport.TransportContext) this.argument;
        SQLiteDatabase database = (SQLiteDatabase) input;
        persistence.StoreConfig limits = store.config;
        ArrayList list = store.loadEvents(database, query, limits.loadBatchSize);
        // Fill the remaining batch with events of the other priorities
        for (priority.Priority level : priority.Priority.values()) {
            if (level != query.priority) {
                int remaining = limits.loadBatchSize - list.size();
                if (remaining <= 0) {
                    break;
                }
                list.addAll(store.loadEvents(database, query.withPriority(level), remaining));
            }
        }
        HashMap map = new HashMap();
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int index = 0; index < list.size(); index++) {
            builder.append(((persistence.PersistedEvent) list.get(index)).id);
            if (index < list.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder clause = builder.append(')');
        // Loads metadata only for the events already selected and groups it by event id.
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, clause.toString(), null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                Set set = (Set) map.get(eventId);
                if (set == null) {
                    set = new HashSet();
                    map.put(eventId, set);
                }
                set.add(new persistence.MetadataEntry(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            persistence.PersistedEvent persisted = (persistence.PersistedEvent) iterator.next();
            long eventId = persisted.id;
            // Events without metadata are returned unchanged.
            if (!map.containsKey(eventId)) {
                continue;
            }
            builders.EventRecordBuilder recordBuilder = persisted.event.toBuilder();
            for (persistence.MetadataEntry entry : (Set<persistence.MetadataEntry>) map.get(eventId)) {
                recordBuilder.addMetadata(entry.name, entry.value);
            }
            transport.TransportContext context = persisted.transportContext;
            transport.EventRecord record = recordBuilder.build();
            // Replacing in place keeps the list's order and size; only events that had metadata
            // are rebuilt.
            iterator.set(new persistence.PersistedEvent(eventId, context, record));
        }
        return list;
    }
}
