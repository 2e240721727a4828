/*
 * Gives out HTTP connections from a single shared factory, keeps at most about two of them tracked
 * at once, and switches the network mode after failures. openConnection holds openLock while it
 * waits for room. If two or more connections are tracked it waits on connectionMonitor, and from
 * the second wait round on it closes and drops the tracked connections that are still open. It
 * then creates a proxy or plain connection and pushes it onto connections. open() calls
 * openConnection and then connect, and releaseConnection removes a connection and wakes one
 * waiter. onConnected and onConnectionFailed share the static connected flag, retryCount and
 * networkMode; isWapMode treats modes 0 and 10 as "wap" and every other mode as "net".
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;

public final class HttpConnectionFactory {
	/**
	 * Tracked connections. Pushed in openConnection and applyNetworkMode, removed in
	 * releaseConnection or when closed during the wait.
	 */
	private Stack connections;
	private boolean proxyEnabled;
	private byte networkMode;
	private int retryCount;
	private int maxRetries;
	/**
	 * Static, so it is shared by all code that reads isConnected(). It is set on the first
	 * accepted success and cleared once retries run out.
	 */
	private static boolean connected;
	private static HttpConnectionFactory instance;
	/**
	 * openConnection waits on this object and releaseConnection notifies it, so each released
	 * connection wakes at most one waiter.
	 */
	private Object connectionMonitor;
	/**
	 * openLock lets only one openConnection run at a time. stateLock guards setNetworkMode.
	 */
	private Semaphore openLock;
	private Semaphore stateLock;
	
	static {
		Logger.log("HttpFactory");
		connected = false;
	}

	public final HttpConnection openConnection(String connectionUrl,
			int mode, boolean timeouts) throws IOException {
		openLock.acquire();
		int waitRounds = 0;
		int size = connections.size();
		// Worked case with two tracked connections: in round one waitRounds goes from 0 to 1 and
		// nothing is closed, and in round two the open ones are closed. Any exception in the loop
		// is swallowed, so the loop keeps going until size falls below 2.
		while (size >= 2) {
			try {
				synchronized (connectionMonitor) {
					if (connections.size() >= 2) {
						connectionMonitor.wait(60000L);
					}
				}
				if ((size = connections.size()) >= 2 && waitRounds++ > 0) {
					// Enumerates a clone, because removeElement changes the live stack during the
					// loop.
					Enumeration enumeration = ((Stack) connections.clone()).elements();
					while (enumeration.hasMoreElements()) {
						HttpConnection conn = (HttpConnection) enumeration
								.nextElement();
						if (!conn.isClosed()) {
							try {
								conn.close();
							} catch (Throwable t) {
								
							} finally {
								connections.removeElement(conn);
							}
						}
					}
					size = connections.size();
				}
			} catch (Exception e1) {
			}
		}
		HttpConnection connection;
		try {
			HttpConnection conn;
			// The proxy class is used only when the app property enabled the proxy and the current
			// mode counts as wap.
			if (proxyEnabled && isWapMode()) {
				conn = new ProxyHttpConnection(connectionUrl,
						mode, timeouts);
			} else {
				conn = new HttpConnection(connectionUrl,
						mode, timeouts);
			}
			synchronized (connections) {
				if (!connections.contains(conn)) {
					connections.push(conn);
				}
			}
			connection = conn;
		} catch (Exception e) {
			// Any failure while creating the connection turns into an IOException carrying the
			// cause's toString. The finally block frees openLock on both paths.
			throw new IOException((new StringBuffer())
					.append("Could not create connection.")
					.append(e.toString()).toString());
		} finally {
			openLock.release();
		}
		return connection;
	}

	/** Opens and connects a connection, waiting for room as openConnection does. */
	public static HttpConnection open(String url) throws IOException {
		return open(url, Connector.READ_WRITE, true);
	}

	public static HttpConnection open(String url, int mode, boolean timeouts) throws IOException {
		HttpConnection connection = getInstance().openConnection(url, mode, timeouts);
		try {
			getInstance().connect(connection);
		} catch (IOException e) {
			// A failed connect drops the connection and wakes a waiter before the error is
			// rethrown, so the slot it took is freed.
			getInstance().releaseConnection(connection);
			throw e;
		}
		return connection;
	}

	public final void connect(HttpConnection httpconnection) throws IOException {
		// prepare runs before Connector.open. Once the stream connection is set, together with
		// this factory, it gets the request method.
		httpconnection.prepare();
		httpconnection.setConnection(
				Connector.open(httpconnection.getUrl(),
						httpconnection.getAccessMode(),
						httpconnection.getTimeouts()), this);
		httpconnection.connection
				.setRequestMethod(httpconnection.requestMethod);
	}

	private void applyNetworkMode(HttpConnection httpconnection, boolean wap) {
		httpconnection.setWap(wap);
		// The "qk-netmode" header is rewritten only if the caller had already set it. It becomes
		// "wap" or "net" to match the mode just applied.
		if (httpconnection.headers != null
				&& httpconnection.headers.containsKey("qk-netmode")) {
			httpconnection.setRequestProperty("qk-netmode", wap ? "wap" : "net");
		}
		if (!connections.contains(httpconnection)) {
			connections.push(httpconnection);
		}
	}

	public static HttpConnectionFactory getInstance() {
		if (instance == null) {
			instance = new HttpConnectionFactory();
		}
		return instance;
	}

	private HttpConnectionFactory() {
		connections = new Stack();
		networkMode = 0;
		retryCount = 0;
		maxRetries = 2;
		connectionMonitor = new Object();
		openLock = new Semaphore();
		stateLock = new Semaphore();
		String proxy;
		// The proxy is turned on only when the app property is present and not blank.
		if ((proxy = AppBase.midlet.getAppProperty("Enable-HttpProxy")) != null
				&& proxy.trim().length() != 0) {
			proxyEnabled = true;
		}
	}

	public final void releaseConnection(HttpConnection httpconnection) {
		synchronized (connectionMonitor) {
			connections.removeElement(httpconnection);
			connectionMonitor.notify();
		}
	}

	public final void onConnected(HttpConnection httpconnection) throws IOException {
		synchronized (this) {
			if (!connected) {
				// The first success is accepted only if the connection reports state 1. Once
				// connected is set, later calls skip this block.
				if (httpconnection.getState() != 1) {
					throw new ConnectionNotFoundException(
							"Unexpected Connection estabilished.");
				}
				connected = true;
				retryCount = 0;
				try {
					// Called with the current mode, so setNetworkMode takes its unchanged branch,
					// notifies and returns false. The notifier is then called here as well.
					if (!setNetworkMode(networkMode, true)) {
						NetworkNotifier.notifyChange();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	public final void onConnectionFailed(HttpConnection httpconnection) {
		synchronized (this) {
			if (!httpconnection.shouldRetry()) {
				return;
			}
			if (!connected) {
				// Before any success, maxRetries is 2, so the first two failures each flip the
				// mode between 0 (wap) and 1 (net). From the third failure on, nothing changes.
				if (retryCount++ < maxRetries) {
					switch (networkMode) {
					case 0:
						networkMode = 1;
						try {
							applyNetworkMode(httpconnection, false);
						} catch (Exception e) {

						}
						break;

					case 1:
						networkMode = 0;
						try {
							applyNetworkMode(httpconnection, true);
						} catch (Exception e) {

						}
						break;
					}
					httpconnection.getState();
				}
			} else if (retryCount++ < maxRetries) {
				try {
					boolean wap;
					if (networkMode != 0 && networkMode != 10
							&& (0 != 0 || (networkMode & 10) == 0)) {
						wap = false;
					} else {
						wap = true;
					}
					applyNetworkMode(httpconnection, wap);
				} catch (Exception e1) {
				}
				httpconnection.getState();
			} else {
				// From mode 0 the case falls through, so both starting modes end at 0 with wap
				// applied last and connected cleared. Any other mode returns with nothing changed.
				switch (networkMode) {
				case 0:
					networkMode = 1;
					if ((networkMode & 100) == 100) {
						networkMode |= 100;
						networkMode ^= 100;
					}
					if (connected) {
						connected = false;
						retryCount = 0;
					}
					try {
						applyNetworkMode(httpconnection, false);
					} catch (Exception e2) {
					}
					httpconnection.getState();
					// falls through

				case 1:
					networkMode = 0;
					if ((networkMode & 100) == 100) {
						networkMode |= 100;
						networkMode ^= 100;
					}
					if (connected) {
						connected = false;
						retryCount = 0;
					}
					try {
						applyNetworkMode(httpconnection, true);
					} catch (Exception e3) {
					}
					break;

				default:
					return;
				}
				httpconnection.getState();
				return;
			}
		}
	}

	public final boolean setNetworkMode(byte networkMode, boolean notify)
			throws IOException {
		stateLock.acquire();
		try {
			// Returns true only when the requested mode differs from the stored one. In both
			// branches the notifier runs when notify is set.
			if (this.networkMode != networkMode) {
				this.networkMode = networkMode;
				if ((this.networkMode & 100) != 0) {
					this.networkMode ^= 100;
					if (!connected) {
						connected = true;
					}
				}
				if (notify) {
					NetworkNotifier.notifyChange();
				}
				return true;
			}
			this.networkMode = networkMode;
			if (notify) {
				NetworkNotifier.notifyChange();
			}
		} finally {
			stateLock.release();
		}
		return false;
	}

	public final byte getNetworkMode() {
		return networkMode;
	}

	public final String getNetworkName() {
		if (isWapMode()) {
			return "wap";
		} else {
			return "net";
		}
	}

	public static boolean isConnected() {
		return connected;
	}

	private boolean isWapMode() {
		if (networkMode != 0 && networkMode != 10) {
			return false;
		} else {
			return true;
		}
	}

	public final int getConnectionCount() {
		// Locks the same stack object that openConnection locks while pushing.
		synchronized (connections) {
			return connections.size();
		}
	}
}
