package app.auth;

import CompatUtils.ApiException;

public final class PlaceholderView extends ApiException {

  public PlaceholderView() {}
}
