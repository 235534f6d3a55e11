/*
 * An ApiException that always carries the internal-error status, created without arguments.
 */
package app.auth;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public final class PlaceholderViewTwo extends ApiException {

  public PlaceholderViewTwo() {
    super(Status.RESULT_INTERNAL_ERROR);
  }
}
