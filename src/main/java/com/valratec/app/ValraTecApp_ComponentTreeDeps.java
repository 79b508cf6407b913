package com.valratec.app;

/**
 * Holds no members and is never instantiated here.
 */
public final class ValraTecApp_ComponentTreeDeps {
}
