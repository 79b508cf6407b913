package com.valratec.app;

import com.valratec.app.utils.TokenManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects ValraTecApp's single field. The field must be reachable from this package.
 */
public final class ValraTecApp_MembersInjector implements MembersInjector<ValraTecApp> {
  private final Provider<TokenManager> tokenManagerProvider;

  public ValraTecApp_MembersInjector(Provider<TokenManager> tokenManagerProvider) {
    this.tokenManagerProvider = tokenManagerProvider;
  }

  public static MembersInjector<ValraTecApp> create(
      Provider<TokenManager> tokenManagerProvider) {
    return new ValraTecApp_MembersInjector(tokenManagerProvider);
  }

  @Override
  public void injectMembers(ValraTecApp instance) {
    // The provider is resolved on every call, so injecting twice asks for a TokenManager twice.
    injectTokenManager(instance, tokenManagerProvider.get());
  }

  public static void injectTokenManager(ValraTecApp instance, TokenManager tokenManager) {
    instance.tokenManager = tokenManager;
  }
}
