package jp.co.velralio.dsdk.decolet.system.receiver;

/**
 * パッケージのインストール/アンインストール/アップデート処理が実施された際のリスナ
 *
 */
public interface PackageBroadcastListener {

	/**
	 * パッケージがインストールされた際、このメソッドが呼ばれる。
	 * @param packageName インストールされたパッケージ名
	 */
	public void addedPackage(String packageName);

	/**
	 * パッケージがアンインストールされた際、このメソッドが呼ばれる。
	 * @param packageName アンインストールされたパッケージ名
	 */
	public void removePackage(String packageName);
	
	
	/**
	 * パッケージがアップデートされた際、このメソッドが呼ばれる。
	 * @param packageName アップデートされたパッケージ名
	 */
	public void changePackage(String packageName);
}
