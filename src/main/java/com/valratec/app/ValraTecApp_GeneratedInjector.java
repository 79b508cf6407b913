package com.valratec.app;

/**
 * SingletonC extends this, so the application is injected from the root component.
 */
public interface ValraTecApp_GeneratedInjector {
  void injectValraTecApp(ValraTecApp valraTecApp);
}
