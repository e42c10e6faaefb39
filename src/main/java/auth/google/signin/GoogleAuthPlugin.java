/*
 * Flutter plugin that serves Dart calls on one method channel by running a Google ID-token
 * credential request, or a credential clear, through the activity's credential provider. At most
 * one operation runs at a time. onMethodCall stores the call's Result in pendingResult along with
 * a fresh CancellationSignal and a new request id, and GoogleCredentialCallback answers only if
 * that id still equals requestCounter. cancelPending runs on a cancel call and whenever the engine
 * or activity detaches: it advances the counter, fires the signal and answers the stored Result
 * with google_cancelled. Every call except cancel needs an attached activity.
 */
package auth.google.signin;

import kotlin.text.StringsKt;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import M0.CredentialManagerCallback;
import M0.CredentialProvider;
import M0.e_2;
import M0.k_2;

import io.flutter.plugin.common.MethodCall;

import io.flutter.plugin.common.MethodChannel.Result;

import N0.h_2;

import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel;

import android.app.Activity;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import l4.r3_2;

import kotlin.jvm.internal.Intrinsics;

import u4.c_2;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class GoogleAuthPlugin implements FlutterPlugin, ActivityAware, MethodCallHandler {
  public MethodChannel channel;

  // Bumped for every operation and cancellation so that stale callbacks are ignored.
  public long requestCounter;

  public Activity activity;

  /**
   * Set while an operation is in flight: this is the Result still owed an answer, and its presence
   * makes new operations fail.
   */
  public Result pendingResult;

  /**
   * Signal handed to the provider for the current operation; cancelPending fires it.
   */
  public CancellationSignal cancellationSignal;

  @Override
  public final void onAttachedToEngine(FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "pelsatec/auth_sdk/google_nonce");
    this.channel = methodChannel;
    methodChannel.setMethodCallHandler(this);
  }

  @Override
  public final void onDetachedFromEngine(FlutterPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    // Answers any in-flight Result before the handler is removed, so Dart is not left waiting for
    // a reply.
    this.cancelPending();
    MethodChannel methodChannel = this.channel;
    if (methodChannel != null) {
      methodChannel.setMethodCallHandler(null);
    }
    this.channel = null;
  }

  @Override
  public final void onAttachedToActivity(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.activity = binding.getActivity();
  }

  @Override
  public final void onDetachedFromActivityForConfigChanges() {
    this.cancelPending();
    this.activity = null;
  }

  @Override
  public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
    Intrinsics.checkNotNullParameter(binding, "binding");
    this.activity = binding.getActivity();
  }

  @Override
  public final void onDetachedFromActivity() {
    this.cancelPending();
    this.activity = null;
  }

  @Override
  public final void onMethodCall(MethodCall call, Result result) {
    Intrinsics.checkNotNullParameter(call, "call");
    // cancel is handled before the activity check, so it works while detached, and it reports
    // success even when nothing is pending.
    if (Intrinsics.areEqual(call.method, "cancel")) {
      this.cancelPending();
      result.success(null);
      return;
    }
    Activity activity = this.activity;
    if (activity == null) {
      result.error("google_unavailable", "Foreground activity required.", null);
      return;
    }
    // authenticate and clear share this guard, so a second call while one is running fails at once
    // and does not replace the stored Result.
    if (this.pendingResult != null) {
      result.error("google_unavailable", "Google operation already active.", null);
      return;
    }
    if (Intrinsics.areEqual(call.method, "authenticate")) {
      String purpose = "sign_in";
      // A missing purpose key defaults to sign_in, but null or non-map arguments and unknown
      // purpose values are rejected.
      if (call.arguments instanceof Map) {
        Map map = (Map) call.arguments;
        if (map.containsKey("purpose")) {
          Object value = map.get("purpose");
          if (Intrinsics.areEqual(value, "sign_in")) {
            purpose = "sign_in";
          } else if (Intrinsics.areEqual(value, "account_deletion_reauthentication")) {
            purpose = "account_deletion_reauthentication";
          } else {
            result.error("google_unavailable", "Invalid Google request purpose.", null);
            return;
          }
        }
      } else {
        result.error("google_unavailable", "Invalid Google request purpose.", null);
        return;
      }
      String serverClientId = (String) call.argument("serverClientId");
      String nonce = (String) call.argument("nonce");
      // serverClientId must end with the fixed suffix (case-sensitive), and nonce must be 32 to
      // 256 letters, digits, underscores or hyphens; e.g. a 31-character nonce, or one containing
      // '=', is rejected.
      if (serverClientId == null || !StringsKt.endsWith(serverClientId, ".apps.googleusercontent.com", false) || nonce == null || !Pattern.compile(
              "^[A-Za-z0-9_-]{32,256}$").matcher(nonce).matches()) {
        result.error("google_unavailable", "Invalid Google configuration.", null);
        return;
      }
      // State is set before the request starts because the callback can run synchronously (as in
      // the no-provider branch) and compares its id with requestCounter; e.g. the counter goes
      // from 4 to 5 and the callback below carries 5.
      this.pendingResult = result;
      long requestId = this.requestCounter + 1;
      this.requestCounter = requestId;
      CancellationSignal cancellationSignal = new CancellationSignal();
      this.cancellationSignal = cancellationSignal;
      try {
        List list = null;
        // Re-authentication for account deletion adds the two strings auth_time and amr to the
        // option; sign-in passes null.
        if (purpose.equals("account_deletion_reauthentication")) {
          list = ArraysKt.asList(
              new u4.a_2[]{new u4.a_2("auth_time"), new u4.a_2("amr")});
        }
        c_2 credentialOption = new c_2(serverClientId, null, nonce, list);
        ArrayList options = new ArrayList();
        options.add(credentialOption);
        k_2 request = new k_2(CollectionsKt.toList(options));
        Executor executor = r3_2.b(activity);
        Intrinsics.checkNotNullExpressionValue(executor, "getMainExecutor(...)");
        e_2 providerFactory = new e_2(activity, 0);
        CredentialManagerCallback resultReceiver = new GoogleCredentialCallback(requestId, this, result, 0);
        CredentialProvider credentialManager = e_2.a(providerFactory, request);
        // With no provider, the error goes through the same callback, so pending state is cleared
        // there and not here.
        if (credentialManager == null) {
          resultReceiver.o(new h_2("getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
        } else {
          credentialManager.onGetCredential(
                  activity, request, cancellationSignal, executor, resultReceiver);
        }
        return;
      } catch (Exception e) {
        this.pendingResult = null;
        this.cancellationSignal = null;
        result.error("google_unavailable", "Google sign-in unavailable.", null);
        return;
      }
    }
    // clear takes no arguments and uses callback kind 1, which answers success(null) or a cleanup
    // error.
    if (Intrinsics.areEqual(call.method, "clear")) {
      this.pendingResult = result;
      long requestId = this.requestCounter + 1;
      this.requestCounter = requestId;
      CancellationSignal cancellationSignal = new CancellationSignal();
      this.cancellationSignal = cancellationSignal;
      try {
        M0.a_2 clearRequest = new M0.a_2();
        Executor executor = r3_2.b(activity);
        Intrinsics.checkNotNullExpressionValue(executor, "getMainExecutor(...)");
        e_2 providerFactory = new e_2(activity, 0);
        CredentialManagerCallback resultReceiver = new GoogleCredentialCallback(requestId, this, result, 1);
        CredentialProvider credentialManager = e_2.a(providerFactory, clearRequest.a);
        if (credentialManager == null) {
          resultReceiver.o(new N0.a_2());
        } else {
          credentialManager.onClearCredential(
                  clearRequest, cancellationSignal, executor, resultReceiver);
        }
        return;
      } catch (Exception e) {
        this.pendingResult = null;
        this.cancellationSignal = null;
        result.error("google_unavailable", "Google session cleanup unavailable.", null);
        return;
      }
    }
    result.notImplemented();
  }

  /**
   * Advances requestCounter first, so a callback still in flight for the old id finds a mismatch
   * and does nothing; e.g. after request 5 is cancelled the counter is 6. The Result is taken and
   * cleared before it is errored, so it is answered once. With nothing pending, only the counter
   * moves.
   */
  public final void cancelPending() {
    this.requestCounter += 1;
    Result result = this.pendingResult;
    this.pendingResult = null;
    CancellationSignal cancellationSignal = this.cancellationSignal;
    if (cancellationSignal != null) {
      cancellationSignal.cancel();
    }
    this.cancellationSignal = null;
    if (result != null) {
      result.error("google_cancelled", "Google operation cancelled.", null);
    }
  }
}
