/*
 * Delivers credential-provider results back to GoogleAuthPlugin: for authenticate (kind 0) a
 * response becomes a token string or an error code, and for clear (kind 1) it becomes
 * success(null) or an error. Each delivery first checks that requestId still equals the plugin's
 * requestCounter, then clears pendingResult and cancellationSignal before answering, so a
 * cancelled or superseded operation is dropped silently. The y_2 methods read the kind 2 fields.
 */
package auth.google.signin;

import H.t_2;

import M0.CredentialManagerCallback;
import M0.l_2;

import io.flutter.plugin.common.MethodChannel.Result;

import N0.d_2;
import N0.f_2;

import P.Z0;
import P.s;
import P.u_2;
import P.w_2;
import P.x_2;
import P.y_2;

import l4.o3_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kinds 0 and 1 deliver the results of a credential get or clear request to the plugin,
 * ignoring them once the plugin has moved on to another request. Kind 2 forwards to a
 * delegate and falls back to a fixed tag bundle and timestamp.
 */
public final class GoogleCredentialCallback implements CredentialManagerCallback, y_2 {
  public final int kind;

  /**
   * The plugin for kinds 0 and 1; the y_2 delegate, possibly null, for kind 2.
   */
  public final Object request;

  /**
   * The Flutter Result for kinds 0 and 1; the Z0 for kind 2.
   */
  public final Object future;

  /**
   * Request id for kinds 0 and 1; for kind 2, a timestamp where -1 means none.
   */
  public final long requestId;

  public GoogleCredentialCallback(long requestId, GoogleAuthPlugin plugin, Result result, int kind) {
    this.kind = kind;
    this.requestId = requestId;
    this.request = plugin;
    this.future = result;
  }

  public GoogleCredentialCallback(
      y_2 delegate, Z0 future, long timestamp) {
    this.kind = 2;
    this.request = delegate;
    this.future = future;
    this.requestId = timestamp;
  }

  @Override
  public Z0 b() {
    return (Z0) this.future;
  }

  @Override
  public x_2 d() {
    y_2 delegate = (y_2) this.request;
    if (delegate != null) {
      return delegate.d();
    }
    return x_2.UNKNOWN;
  }

  @Override
  public u_2 A() {
    y_2 delegate = (y_2) this.request;
    return delegate != null ? delegate.A() : u_2.UNKNOWN;
  }

  @Override
  public w_2 q() {
    y_2 delegate = (y_2) this.request;
    return delegate != null ? delegate.q() : w_2.UNKNOWN;
  }

  @Override
  public s n() {
    y_2 delegate = (y_2) this.request;
    if (delegate != null) {
      return delegate.n();
    }
    return s.UNKNOWN;
  }

  /**
   * Prefers the delegate; without one, it returns the stored timestamp and throws when that is the
   * -1 sentinel.
   */
  @Override
  public long f() {
    y_2 delegate = (y_2) this.request;
    if (delegate != null) {
      return delegate.f();
    }
    long timestamp = this.requestId;
    if (timestamp == -1L) {
      throw new IllegalStateException("No timestamp is available.");
    }
    return timestamp;
  }

  @Override
  public void onResult(Object response) {
    switch (this.kind) {
      case 0: {
        l_2 credentialResponse = (l_2) response;
        Result result = (Result) this.future;
        Intrinsics.checkNotNullParameter(credentialResponse, "response");
        GoogleAuthPlugin plugin = (GoogleAuthPlugin) this.request;
        // A mismatch means cancelPending or a newer request advanced the counter and that Result
        // was already answered, so nothing is sent.
        if (this.requestId == plugin.requestCounter) {
          plugin.pendingResult = null;
          plugin.cancellationSignal = null;
          try {
            t_2 credential = credentialResponse.a;
            // Only a custom credential whose type string matches the ID-token type is accepted;
            // any other credential, or an exception in o3_2.a while reading credential.b, becomes
            // google_proof_invalid.
            if (!(credential instanceof M0.i_2)
                || !credential.a.equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
              result.error("google_proof_invalid", "Unexpected credential type.", null);
            } else {
              result.success(o3_2.a(credential.b).d);
            }
          } catch (Exception e) {
            result.error("google_proof_invalid", "Invalid Google credential.", null);
          }
        }
        return;
      }
      // Reached for clear requests (kind 1): a completed clear answers success(null).
      default: {
        GoogleAuthPlugin plugin = (GoogleAuthPlugin) this.request;
        if (this.requestId == plugin.requestCounter) {
          plugin.pendingResult = null;
          plugin.cancellationSignal = null;
          ((Result) this.future).success(null);
        }
        return;
      }
    }
  }

    @Override
    public void o(Object e) {
    switch (this.kind) {
      case 0: {
        f_2 error = (f_2) e;
        Intrinsics.checkNotNullParameter(error, "error");
        GoogleAuthPlugin plugin = (GoogleAuthPlugin) this.request;
        if (this.requestId == plugin.requestCounter) {
          plugin.pendingResult = null;
          plugin.cancellationSignal = null;
          // A d_2 error reports google_cancelled so Dart can tell that error class apart; every
          // other error is google_unavailable.
          boolean isCancelled = error instanceof d_2;
          ((Result) this.future).error(isCancelled ? "google_cancelled" : "google_unavailable", "Google sign-in did not complete.", null);
        }
        return;
      }
      // Clear failures report google_unavailable with the cleanup message.
      default: {
        Intrinsics.checkNotNullParameter((N0.a_2) e, "error");
        GoogleAuthPlugin plugin = (GoogleAuthPlugin) this.request;
        if (this.requestId == plugin.requestCounter) {
          plugin.pendingResult = null;
          plugin.cancellationSignal = null;
          ((Result) this.future).error("google_unavailable", "Google session cleanup failed.", null);
        }
        return;
      }
    }
  }
}
