package unnamed;

/** What the phone keeps about its network. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /** The network mode saved as qk-netmode, or 0 (automatic). */
    public static byte getSavedNetworkMode() {
        try {
            return Byte.parseByte(AppBase.get("qk-netmode"));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
