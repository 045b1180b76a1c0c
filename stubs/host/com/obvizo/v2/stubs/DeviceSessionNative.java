/*
 * DEVICE STAND-IN: the session of Device with native graphics, used only when a script asks for
 * a screenshot (native graphics need Robolectric's native runtime, which not every machine has).
 */
package com.obvizo.v2.stubs;

import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceSessionNative extends DeviceSession {
}
