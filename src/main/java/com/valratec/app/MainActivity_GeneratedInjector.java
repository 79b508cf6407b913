package com.valratec.app;

/**
 * ActivityC extends this, so the activity component is the one that injects MainActivity.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
