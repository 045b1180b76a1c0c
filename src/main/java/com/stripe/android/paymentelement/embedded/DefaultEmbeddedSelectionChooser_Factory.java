/*
 * Creates a new DefaultEmbeddedSelectionChooser on every get; because it holds no state, the
 * factory is shared as a single instance.
 */
package com.stripe.android.paymentelement.embedded;

import dagger.internal.Factory;

public final class DefaultEmbeddedSelectionChooser_Factory implements Factory<DefaultEmbeddedSelectionChooser> {
  @Override
  public DefaultEmbeddedSelectionChooser get() {
    return newInstance();
  }

  public static DefaultEmbeddedSelectionChooser_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultEmbeddedSelectionChooser newInstance() {
    return new DefaultEmbeddedSelectionChooser();
  }

  /**
   * The shared factory is built on the first create call, and JVM class initialization ensures
   * this happens only once.
   */
  private static final class InstanceHolder {
    private static final DefaultEmbeddedSelectionChooser_Factory INSTANCE = new DefaultEmbeddedSelectionChooser_Factory();
  }
}
