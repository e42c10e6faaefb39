/*
 * Pairs a barrier state with an optional signed-in user id as an immutable value compared field by
 * field; closedAdmission is one shared CLOSED value with no user.
 */
package app.widget;

/** Barrier state admitted for a session, with the signed-in user id. */
public final class SessionAdmission {
  public final BarrierState barrier;
  public final String authUserId;

  public static final SessionAdmission closedAdmission = new SessionAdmission(BarrierState.CLOSED, null);

  public SessionAdmission(BarrierState barrier, String authUserId) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(barrier, "barrier");
    this.barrier = barrier;
    this.authUserId = authUserId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof SessionAdmission)) return false;
    SessionAdmission that = (SessionAdmission) o;
    if (barrier != that.barrier) return false;
    if (!java.util.Objects.equals(authUserId, that.authUserId)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Barrier hash times 31 plus the id hash, with a null id adding 0, so admissions that equals
    // matches always hash alike.
    int result = barrier.hashCode() * 31;
    return result + (authUserId == null ? 0 : authUserId.hashCode());
  }

  @Override
  public String toString() {
    return "PelsatecWidgetSessionAdmission(barrier=" + barrier + ", authUserId=" + authUserId + ")";
  }
}
