// Stands in for the NIM SDK's packet property: string values by int tag.
package com.netease.nimlib.push.packet.b;

import java.util.HashMap;

public class c extends HashMap<Integer, String> {
}
