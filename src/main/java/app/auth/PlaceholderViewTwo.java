package app.auth;

import CompatUtils.ApiException;

public final class PlaceholderViewTwo extends ApiException {

  public PlaceholderViewTwo() {}
}
