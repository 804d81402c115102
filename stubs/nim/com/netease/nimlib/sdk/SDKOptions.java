// Stands in for the NIM SDK's init options (the app sets none).
package com.netease.nimlib.sdk;

public class SDKOptions {
}
