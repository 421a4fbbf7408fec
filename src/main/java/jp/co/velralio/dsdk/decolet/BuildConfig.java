package jp.co.velralio.dsdk.decolet;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
