// Stands in for the NIM UIKit's options (the app sets none).
package com.netease.nim.uikit.api;

public class UIKitOptions {
}
