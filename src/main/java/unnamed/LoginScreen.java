/*
 * Runs a login screen as a small state machine on its own worker thread. setState stores a state
 * number and wakes the thread, and run keeps calling updateState, which either builds a form
 * (login, registration, password recovery, network mode) or makes a server request for the current
 * state. Button presses arrive in accept and soft-key commands in onEvent; these mostly turn user
 * actions into setState calls or alerts, so the server calls run on the worker thread rather than
 * in the input callbacks. A successful register, login or guest request stores the account details
 * in AppBase and in the cached record "qk/account", and state 8 then submits the follow-on tasks.
 * Key and pointer input goes to whichever ScrollPanel the current state built last.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The instance is registered as its own handler, listener and dispatcher, so every callback below
 * reads and writes the fields of one object, shared with the worker thread.
 */
final class LoginScreen extends Widget
		implements InputFilter,
				RecordMatcher,
				Dispatcher,
				Listener,
				Runnable {
	/**
	 * Set true by onEvent after any active command except noCommand, and cleared when a form is
	 * built, when a button is pressed and after a request ends. A successful request moves on to
	 * state 8 only while it is still false, so a command given during the request, such as cancel
	 * on the loading alert, stops that hand-off.
	 */
	private boolean pending;

	private Command exitCommand;
	private Command backCommand;
	private Command cancelCommand;
	private Command helpCommand;
	private Command aboutCommand;
	private Command okCommand;
	private Command confirmCommand;
	private Command noCommand;
	private Command networkCommand;

	/**
	 * State read by the worker loop: 0 idle, 1 login form, 2 registration form, 4 recovery form, 5
	 * recovery request, 6 register, 7 login, 9 guest login, 8 hand-off to the next tasks, 10
	 * network mode form. setState writes it under the workerThread lock.
	 */
	private int state;
	/**
	 * The form built by the latest form state; painting, keys and pointer events all go to it, and
	 * while it is null only the title bar is drawn.
	 */
	private ScrollPanel panel;
	private TextField accountField;
	private TextField passwordField;
	private TextField recoveryField;
	private Button loginButton;
	private Button registerButton;
	private Button guestButton;
	private Button findPassButton;
	private Button recoveryOkButton;
	private Button registerOkButton;
	private Button cmWapButton;
	private Button cmNetButton;
	private Button wifiButton;
	private Button autoDetectButton;

	private Image buttonBg;
	private Image focusBg;
	private Image loginImage;
	private Image registerImage;
	private Image findPassImage;
	private Image okImage;
	private Image guestImage;

	/**
	 * Values last used for register or login, or returned for a guest; when both are non-null,
	 * state 1 puts them back in the fields instead of reading the cached account.
	 */
	private String username;
	private String password;
	private AlertManager alertManager;
	/**
	 * Also serves as the monitor that setState notifies and the idle state waits on.
	 */
	private Thread workerThread;
	/**
	 * Cleared by initContent to end the loop in run.
	 */
	private boolean running;
	/**
	 * Told through onLoginClosed when initContent tears the screen down.
	 */
	private final LoginTask app;

	public LoginScreen(LoginTask app) {
		this.pending = false;

		this.exitCommand = new Command("\u9000\u51fa", (byte) 1);
		this.backCommand = new Command("\u8fd4\u56de", (byte) 1);
		this.cancelCommand = new Command("\u8fd4\u56de", (byte) 1);
		this.helpCommand = new Command("\u5e2e\u52a9", (byte) 0);
		this.aboutCommand = new Command("\u5173\u4e8e", (byte) 0);
		this.okCommand = new Command("\u786e\u5b9a", (byte) 0);
		this.confirmCommand = new Command("\u786e\u5b9a", (byte) 0);
		this.noCommand = new Command("\u8fd4\u56de", (byte) 1);
		this.networkCommand = new Command("\u7f51\u7edc\u8bbe\u7f6e", (byte) 0);

		this.state = 0;
		this.panel = null;
		this.accountField = null;
		this.passwordField = null;
		this.recoveryField = null;
		this.loginButton = null;
		this.registerButton = null;
		this.guestButton = null;
		this.findPassButton = null;
		this.recoveryOkButton = null;
		this.registerOkButton = null;
		this.buttonBg = null;
		this.focusBg = null;
		this.loginImage = null;
		this.registerImage = null;
		this.findPassImage = null;
		this.okImage = null;
		this.guestImage = null;
		this.username = null;
		this.password = null;

		this.buttonBg = UIUtil.loadImage("/res/login/bt_bg");
		this.focusBg = UIUtil.loadImage("/res/login/f_bt_bg");
		this.loginImage = UIUtil.loadImage("/res/login/login");
		this.registerImage = UIUtil.loadImage("/res/login/register");
		this.findPassImage = UIUtil.loadImage("/res/login/findpass");
		this.guestImage = UIUtil.loadImage("/res/login/guest");
		this.okImage = UIUtil.loadImage("/res/login/ok");

		// These registrations route key, pointer, button and command callbacks back to this
		// object.
		this.setHandler(this);
		this.setListener(this);
		this.setDispatcher(this);

		this.addCommand(this.exitCommand);
		this.alertManager = new AlertManager(this.getContainer());
		// A loading alert with no commands is shown while the worker builds the first form.
		this.alertManager.showLoading(250, null, null);
		this.app = app;

		// The thread must exist before setState, because setState locks on workerThread; calling
		// it first would synchronize on null and throw.
		this.running = true;
		this.workerThread = new Thread(this);
		this.workerThread.start();
		setState(1);
	}

	/**
	 * Draws the title bar, then a highlight frame 10 pixels larger than the panel on each side,
	 * then the panel itself.
	 */
	protected final void paintContent(Graphics graphics) {
		// A failing title bar draw is swallowed so that the form is still painted.
		try {
			UIUtil.drawTitleBar(graphics, this.getBoundsWidth(), this.getBoundsHeight());
		} catch (Exception paint) {
		}

		try {
			if (this.panel == null) {
				return;
			}

			Rectangle frameRect = new Rectangle();
			frameRect.x = this.panel.x;
			frameRect.y = this.panel.y;
			frameRect.width = this.panel.width;
			frameRect.height = this.panel.height;

			// Grow the panel bounds into a surrounding frame, kept inside the screen
			frameRect.x -= 10;
			frameRect.y -= 10;
			frameRect.width += 20;
			frameRect.height += 20;

			// With a 240x320 screen and a panel at (20,20) sized 200x150, the frame becomes
			// (10,10) sized 220x170 and no clamp applies; a frame that reached 240 wide would
			// instead be cut to 230 and pinned at x=2.
			if (frameRect.width >= this.getBoundsWidth()) {
				frameRect.width = this.getBoundsWidth() - 10;
				frameRect.x = 2;
			}

			if (frameRect.height >= this.getBoundsHeight()) {
				frameRect.height = this.getBoundsHeight() - 10;
				frameRect.y = 5;
			}

			// If growing pushed the frame to or past the left or top edge, it is centred on that
			// axis; for example, a panel at x=5 gives frame x=-5, and a 220-wide frame on a 240
			// screen is then placed at x=10.
			if (frameRect.x <= 0) {
				frameRect.x = (this.getBoundsWidth() - frameRect.width) >> 1;
			}
			if (frameRect.y <= 0) {
				frameRect.y = (this.getBoundsHeight() - frameRect.height) >> 1;
			}
			UIUtil.drawHighlightFrame(graphics, frameRect.x, frameRect.y, frameRect.width, frameRect.height);
			this.panel.setTranslation(10, 0);
			this.panel.renderTo(graphics);
		} catch (Exception paint) {
		}
	}

	/**
	 * Passes key events to the current form and returns its answer; with no form it returns true.
	 */
	public final boolean matches(Cell keyEvent) {
		if (this.panel != null) {
			return this.panel.handleKey(keyEvent);
		}
		return true;
	}

	/**
	 * Holding the lock while writing the state and notifying pairs with the check-then-wait in
	 * updateState, so a change cannot slip in between that check and the wait and be missed.
	 */
	void setState(int nextState) {
		synchronized (this.workerThread) {
			this.state = nextState;
			this.workerThread.notify();
		}
	}

	/**
	 * Handles one state per pass. updateState returns true when the loop should go on without
	 * touching the state: while idle, or after it has set state 8 itself. A false result means the
	 * step is done and the state falls back to idle.
	 */
	public final void run() {
		while (this.running) {
			int handled = this.state;
			if (!this.updateState()) {
				// A state set while this one was handled is kept
				synchronized (this.workerThread) {
					if (this.state == handled)
						this.state = 0;
				}
			}
		}
	}

	/**
	 * Shared styling for the form fields; state 4 builds its field inline instead, because it
	 * needs the constructor that takes a character limit and constraints.
	 */
	private static TextField createTextField(int width, int height) {
		TextField textField;
		(textField = new TextField(width, height)).setBackgroundColor(540543);
		textField.setFocusColor(1365005);
		textField.setBordered(true);
		textField.setFilled(true);
		textField.autoSize = true;
		return textField;
	}

	/**
	 * Labels size themselves to their text within the given width.
	 */
	private static Label createLabel(int width) {
		Label label = new Label(width);
		label.autoSize = true;
		return label;
	}

	/**
	 * Forms are made 40 pixels smaller than the screen on each axis, which leaves room for the
	 * 10-pixel frame that paintContent draws around them.
	 */
	private boolean updateState() {
		int screenW = this.getBoundsWidth() - 40;
		int screenH = this.getBoundsHeight() - 40;
		switch (this.state) {
			case 0:
				// Idle until setState() wakes the worker thread, unless it already has
				try {
					synchronized (this.workerThread) {
						if (this.state == 0)
							this.workerThread.wait();
					}
				} catch (Exception waitErr) {
				}
				// Returning true keeps state 0, so the next pass waits again unless setState has
				// changed it; initContent relies on this wake-up to let run see running as false.
				return true;

			// Builds the login form with the exit, network, help and about commands; its buttons
			// lead to states 7, 9, 2 and 4 through accept.
			case 1: {
				this.pending = false;
				this.clearCommands();
				this.addCommand(this.exitCommand);
				this.addCommand(this.networkCommand);
				this.addCommand(this.helpCommand);
				this.addCommand(this.aboutCommand);
				String username = this.username;
				String password = this.password;
				boolean hasAccount = false;
				CacheManager storage = CacheManager.getInstance();
				// The cached account is read only when no values are kept from an earlier attempt.
				// Its record holds four UTF strings: username, password, phone model and SMS
				// number, in the order a successful login writes them. They are also put into
				// AppBase, and the saved network mode is applied again.
				if (username == null || password == null) {
					// A read error is ignored; hasAccount may already be true by then, and
					// whatever was read before the error is shown, with the rest turned into empty
					// strings below.
					try {
						if (hasAccount = storage.hasCache("qk/account")) {
							byte[] data = storage.loadData("qk/account");
							ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
							DataInputStream dataIn;
							username = (dataIn = new DataInputStream(byteIn)).readUTF();
							password = dataIn.readUTF();
							String phoneModel = dataIn.readUTF();
							String smsNumber = dataIn.readUTF();
							AppBase.set("lannetra-username", username);
							AppBase.set("lannetra-password", password);
							AppBase.set("qk-phonemodel", phoneModel);
							AppBase.set("qk-smsnumber", smsNumber);
							byte networkMode = DeviceInfo.getSavedNetworkMode();
							HttpConnectionFactory.getInstance().setNetworkMode(networkMode, false);
						}
					} catch (Exception readErr) {
					}
				}

				// Empty strings stand in for missing values so the fields are never given null.
				if (username == null) {
					username = "";
				}
				if (password == null) {
					password = "";
				}

				ScrollPanel container = new ScrollPanel(this.getContainer(), screenW, screenH, 1);
				container.opaque = false;
				int fieldW = container.content.getWidth();
				int fieldH = FontHolder.font.getHeight();
				Label accountLabel = createLabel(fieldW);
				accountLabel.setText("\u5e10\u53f7:");
				accountLabel.setTextColor(16777215);
				this.accountField = createTextField(fieldW - 4, fieldH);
				this.accountField.setText(username);
				Label passwordLabel = createLabel(fieldW);
				passwordLabel.setText("\u5bc6\u7801:");
				passwordLabel.setTextColor(16777215);
				this.passwordField = createTextField(fieldW - 4, fieldH);
				this.passwordField.setText(password);
				this.passwordField.setPassword(true);
				this.loginButton = new Button(this.focusBg);
				this.loginButton.image = this.loginImage;
				this.loginButton.pressedImage = this.loginImage;
				this.loginButton.background = this.buttonBg;
				this.loginButton.focusBackground = this.focusBg;
				this.loginButton.setActionListener(this);
				this.guestButton = new Button(this.focusBg);
				this.guestButton.image = this.guestImage;
				this.guestButton.pressedImage = this.guestImage;
				this.guestButton.background = this.buttonBg;
				this.guestButton.focusBackground = this.focusBg;
				this.guestButton.setActionListener(this);
				this.registerButton = new Button(this.focusBg);
				this.registerButton.image = this.registerImage;
				this.registerButton.pressedImage = this.registerImage;
				this.registerButton.background = this.buttonBg;
				this.registerButton.focusBackground = this.focusBg;
				this.registerButton.setActionListener(this);
				this.findPassButton = new Button(this.focusBg);
				this.findPassButton.image = this.findPassImage;
				this.findPassButton.pressedImage = this.findPassImage;
				this.findPassButton.background = this.buttonBg;
				this.findPassButton.focusBackground = this.focusBg;
				this.findPassButton.setActionListener(this);
				Spacer spacer;
				(spacer = new Spacer(container.content.getWidth())).setHeight(5);
				container.addItem(spacer);
				this.panel = container;
				container.addItem(accountLabel);
				container.addItem(this.accountField);
				container.addItem(passwordLabel);
				container.addItem(this.passwordField);
				container.addItem(this.loginButton);
				container.addItem(this.guestButton);
				container.addItem(this.registerButton);
				container.addItem(this.findPassButton);
				container.contentAnchor = Graphics.HCENTER | Graphics.VCENTER;
				container.layoutItems();
				// With a cached account, focus starts on the login button; otherwise focusNext
				// moves it to the first focusable item.
				if (hasAccount) {
					container.setFocusIndex(container.indexOfItem(this.loginButton));
				} else {
					container.focusNext();
				}
				this.getContainer().repaint();
				break;
			}

			// Builds the registration form with blank fields and only a cancel command; its OK
			// button leads to state 6 through accept.
			case 2: {
				this.clearCommands();
				this.addCommand(this.cancelCommand);
				String username = "";
				String password = "";
				this.getContainer().repaint();
				ScrollPanel container = new ScrollPanel(this.getContainer(), screenW, screenH, 1);
				container.opaque = false;
				int fieldW = container.content.getWidth();
				int fieldH = FontHolder.font.getHeight();
				Label tipLabel = createLabel(fieldW);
				tipLabel.setText("\u9a6c\u4e0a\u6ce8\u518c\uff0c\u4eab\u53d7\u5feb\u4e50");
				tipLabel.setTextColor(16777215);
				tipLabel.setFocusable(false);
				Label accountLabel = createLabel(fieldW);
				accountLabel.setText("\u8bf7\u8f93\u5165\u5e10\u53f7:(\u4ec5\u5141\u8bb84-16\u4e2a\u82f1\u6587\u5b57\u6bcd\u6216\u6570\u5b57)");
				accountLabel.setTextColor(16777215);
				accountLabel.setFocusable(false);
				this.accountField = createTextField(fieldW - 4, fieldH);
				this.accountField.setText(username);
				Label passwordLabel = createLabel(fieldW);
				passwordLabel.setText("\u8bf7\u8f93\u5165\u5bc6\u7801:(\u4ec5\u5141\u8bb84-16\u4e2a\u82f1\u6587\u5b57\u6bcd\u6216\u6570\u5b57)");
				passwordLabel.setTextColor(16777215);
				passwordLabel.setFocusable(false);
				this.passwordField = createTextField(fieldW - 4, fieldH);
				this.passwordField.setText(password);
				this.registerOkButton = new Button(this.focusBg);
				this.registerOkButton.image = this.okImage;
				this.registerOkButton.pressedImage = this.okImage;
				this.registerOkButton.background = this.buttonBg;
				this.registerOkButton.focusBackground = this.focusBg;
				this.registerOkButton.setActionListener(this);
				Spacer spacer;
				(spacer = new Spacer(container.content.getWidth())).setHeight(5);
				container.addItem(spacer);
				container.addItem(tipLabel);
				container.addItem(accountLabel);
				container.addItem(this.accountField);
				container.addItem(passwordLabel);
				container.addItem(this.passwordField);
				container.addItem(this.registerOkButton);
				container.layoutItems();
				container.focusNext();
				this.panel = container;
				break;
			}

			// Builds the recovery form. Its field takes at most 18 characters, while state 5
			// accepts only 4 to 16.
			case 4: {
				this.clearCommands();
				this.addCommand(this.cancelCommand);
				this.getContainer().repaint();
				ScrollPanel container = new ScrollPanel(this.getContainer(), screenW, screenH, 1);
				container.opaque = false;
				int fieldW = container.content.getWidth();
				int fieldH = FontHolder.font.getHeight();
				Label tipLabel = createLabel(fieldW);
				tipLabel.setText("\u5982\u679c\u60a8\u5fd8\u4e86\u7528\u6237\u548c\u5bc6\u7801\uff0c\u53ef\u4ee5\u901a\u8fc7\u624b\u673a\u77ed\u4fe1\u53d6\u56de\uff01");
				tipLabel.setTextColor(16777215);
				tipLabel.setFocusable(false);
				Label accountLabel = createLabel(fieldW);
				accountLabel.setText("\u8bf7\u8f93\u5165\u60a8\u7684\u5e10\u53f7\uff1a");
				accountLabel.setTextColor(16777215);
				accountLabel.setFocusable(false);
				int constraints = 0;
				int charLimit = 18;
				TextField textField;
				(textField = new TextField(fieldW - 4, fieldH, charLimit, constraints)).setBackgroundColor(540543);
				textField.setFocusColor(1365005);
				textField.setBordered(true);
				textField.setFilled(true);
				textField.autoSize = true;
				this.recoveryField = textField;
				this.recoveryOkButton = new Button(this.focusBg);
				this.recoveryOkButton.image = this.okImage;
				this.recoveryOkButton.pressedImage = this.okImage;
				this.recoveryOkButton.background = this.buttonBg;
				this.recoveryOkButton.focusBackground = this.focusBg;
				this.recoveryOkButton.setActionListener(this);
				this.recoveryOkButton.setActionListener(this);
				Spacer spacer;
				(spacer = new Spacer(container.content.getWidth())).setHeight(5);
				container.addItem(spacer);
				container.addItem(tipLabel);
				container.addItem(accountLabel);
				container.addItem(this.recoveryField);
				container.addItem(this.recoveryOkButton);
				container.layoutItems();
				container.focusNext();
				this.panel = container;
				this.pending = false;
				break;
			}

			// Checks the recovery account, asks the server for the SMS number, then sends an SMS
			// whose text is "pw-" followed by the account. Each failure shows an alert and ends
			// the step, so the state returns to idle.
			case 5: {
				String account = this.recoveryField.getText();
				if (account == null || account.length() == 0) {
					this.alertManager.showMessage("\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a\u3002", this.backCommand, this);
				} else {
					// An account like "abc" (3 characters) or one of 17 characters is rejected
					// here, before any request is made.
					if (account.length() < 4 || account.length() > 16) {
						this.alertManager.showMessage("\u5e10\u53f7\u53ea\u80fd\u4f7f\u75284-16\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7684\u7ec4\u5408",
								this.backCommand, this);
						break;
					}
					ServerClient serverClient = new ServerClient();
					try {
						// Result 1 stores the returned SMS number. Any other result shows the
						// qk-error header after UTF-8 decoding, with cancel leading back to the
						// login form.
						int resultCode = serverClient.requestSmsNumber();
						serverClient.getHeader("qk-error");
						String errorMessage = null;
						if (resultCode == 1) {
							AppBase.set("qk-smsnumber", serverClient.getHeader("qk-smsnumber"));
						} else {
							errorMessage = serverClient.getHeader("qk-error");
							String encodedMessage = StringUtil.decode(errorMessage, "utf-8");
							this.alertManager.showMessage(encodedMessage, this.cancelCommand, this);
							break;
						}
					} catch (Exception exception) {
						this.alertManager.showMessage(exception.toString(), this.cancelCommand, this);
						break;
					} finally {
						// The client is closed on every path, including the early breaks above.
						serverClient.close();
					}
					// The number is read back from AppBase, where the successful request just
					// stored it.
					String smsNumber = AppBase.get("qk-smsnumber");
					String messageBody = "pw-" + account;
					try {
						Request request;
						(request = new Request(smsNumber)).setMessage(messageBody);
						request.send();
					} catch (Exception exception) {
						this.alertManager.showMessage(exception.toString(), this.cancelCommand, this);
					}
				}
				break;
			}

			// Shared request path: 6 registers, 7 logs in, 9 logs in as a guest. Null text is
			// rejected first; after trimming, only register and login check lengths, with the
			// account limited to 4 to 16 characters and the password to 4 to 12. For example, "ab"
			// or a 13-character password stops here with an alert.
			case 6:
			case 7:
			case 9: {
				String accountValue = this.accountField.getText();
				String passwordValue = this.passwordField.getText();
				if (accountValue == null) {
					this.alertManager.showMessage("\u5e10\u53f7\u4e0d\u80fd\u4e3a\u7a7a\u3002", this.backCommand, this);
					break;
				}
				if (passwordValue == null) {
					this.alertManager.showMessage("\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a\u3002", this.backCommand, this);
					break;
				}
				accountValue = accountValue.trim();
				passwordValue = passwordValue.trim();
				if (this.state != 9) {
					if (accountValue.length() < 4 || accountValue.length() > 16) {
						this.alertManager.showMessage("\u5e10\u53f7\u53ea\u80fd\u4f7f\u75284-16\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7684\u7ec4\u5408",
								this.backCommand, this);
						break;
					}
					if (passwordValue.length() < 4 || passwordValue.length() > 12) {
						this.alertManager.showMessage("\u5bc6\u7801\u53ea\u80fd\u4f7f\u75284-12\u4f4d\u5b57\u6bcd\u548c\u6570\u5b57\u7684\u7ec4\u5408",
								this.backCommand, this);
						break;
					}
					// These are kept so that a return to state 1 shows what the user typed, and
					// the account goes to qk-name before the request is sent.
					this.username = accountValue;
					this.password = passwordValue;
					AppBase.set("qk-name", accountValue);
				}
				ServerClient serverClient = new ServerClient();
				// The loading alert offers cancel; choosing it reaches onEvent, which sets state 1
				// and pending while this request is still running.
				this.alertManager.showLoading(250, this.cancelCommand, this);

				int status;
				try {
					status = 0;
					if (this.state == 6) {
						status = serverClient.register(accountValue, passwordValue);
					} else if (this.state == 7) {
						status = serverClient.login(accountValue, passwordValue);
					} else if (this.state == 9) {
						status = serverClient.loginAsGuest();
					}
					// Status 1 is success, 2 is an error reported by the server, and any other
					// value is treated as a network failure.
					if (status == 1) {
						String smsNumberFromServer = serverClient.getHeader("qk-smsnumber");
						String phoneModelFromJad = AppBase.midlet.getAppProperty("qk-phonemodel");
						serverClient.getHeader("qk-platformver");
						String tpuaUrl = serverClient.getHeader("qk-tpuaurl");
						String expireDate = serverClient.getHeader("qk-expiredate");
						String prepay = serverClient.getHeader("qk-prepay");
						String indexUrl = serverClient.getHeader("qk-index");
						// Optional headers are stored when present. A missing prepay header
						// removes the key, so a leftover value cannot start the prepay task in
						// state 8.
						if (tpuaUrl != null) {
							AppBase.set("qk-tpuaurl", StringUtil.unescape(tpuaUrl));
						}
						if (expireDate != null) {
							AppBase.set("qk-expiredate", expireDate);
						}
						if (prepay != null) {
							AppBase.set("qk-prepay", prepay);
						} else {
							AppBase.remove("qk-prepay");
						}
						// For a guest, the account and password come from the response. If either
						// is missing or blank, an alert shows the status and the step ends;
						// otherwise they are kept and shown in the fields.
						if (this.state == 9) {
							accountValue = serverClient.getHeader("qk-name");
							passwordValue = serverClient.getHeader("qk-pwd");
							if (accountValue == null || accountValue.trim().length() == 0
									|| passwordValue == null || passwordValue.trim().length() == 0) {
								String message = new StringBuffer().append("[").append(status).append("]")
										.append("\u670d\u52a1\u5668\u6ca1\u6709\u8fd4\u56de\u4e34\u65f6\u8d26\u6237\u4fe1\u606f\u3002")
										.toString();
								this.alertManager.showMessage(message, this.cancelCommand, this);
								break;
							}
							this.username = accountValue;
							this.password = passwordValue;
							this.accountField.setText(accountValue);
							this.passwordField.setText(passwordValue);
						}
						AppBase.set("qk-name", accountValue);
						// A missing SMS number header or qk-phonemodel application property throws
						// ServerException. The outer catch turns it into an error alert, so
						// nothing is cached.
						if (smsNumberFromServer == null) {
							throw new ServerException("Missing sms phone info in header");
						}
						if (phoneModelFromJad == null) {
							throw new ServerException("Missing phone model info in JAD");
						}
						AppBase.set("qk-phonemodel", phoneModelFromJad);
						AppBase.set("qk-smsnumber", smsNumberFromServer);
						AppBase.set("qk-expiredate", expireDate);
						// The "hall" route gets the returned index URL and is registered again,
						// and the URL is also kept in AppBase.
						if (indexUrl != null) {
							TaskConfig route;
							(route = TaskConfigStore.getInstance().find("hall")).putParam("url", indexUrl);
							TaskConfigStore.getInstance().register(route);
							AppBase.set("qk-index", indexUrl);
						}
						// The record is written in the same field order that state 1 reads back.
						ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
						DataOutputStream dataOut;
						(dataOut = new DataOutputStream(byteOut)).writeUTF(accountValue);
						dataOut.writeUTF(passwordValue);
						dataOut.writeUTF(phoneModelFromJad);
						dataOut.writeUTF(smsNumberFromServer);
						byte[] payload = byteOut.toByteArray();
						CacheManager.getInstance().saveData("qk/account", payload, "1");
						// Any qk-upgrade value other than "0", including a missing header, shows
						// an upgrade notice: "1" offers confirm and cancel, and other values offer
						// only confirm. Both paths return false, which leaves the next step to
						// UpgradeListener, skips state 8 and the pending reset, and still closes
						// the client in finally.
						try {
							String upgradeFlag = serverClient.getHeader("qk-upgrade");
							String upgradeUrl;
							String upgradeInfo;
							if (!"0".equals(upgradeFlag)) {
								upgradeUrl = serverClient.getHeader("qk-upgradeurl");
								if ((upgradeInfo = serverClient.getHeader("qk-upgradeinfo")) == null
										|| upgradeInfo.trim().length() == 0) {
									upgradeInfo = "\u5e73\u53f0\u6709\u65b0\u7248\u672c\u63a8\u51fa\uff0c\u8bf7\u66f4\u65b0\u5230\u6700\u65b0\u7248\u672c";
								} else {
									upgradeInfo = StringUtil.unescape(upgradeInfo);
								}
								Command confirmCommand = new Command("\u786e\u5b9a", (byte) 0);
								Command cancelCommand = new Command("\u53d6\u6d88", (byte) 1);
								UpgradeListener upgradeListener = new UpgradeListener(this, confirmCommand,
										upgradeUrl, cancelCommand);
								if ("1".equals(upgradeFlag)) {
									Command[] options = new Command[] { confirmCommand, cancelCommand };
									this.alertManager.showOptions(upgradeInfo, options, upgradeListener);
									return false;
								}
								this.alertManager.showMessage(upgradeInfo, confirmCommand, upgradeListener);
								return false;
							}
						} catch (Exception exception) {
							String message = new StringBuffer().append("[").append(status).append("]")
									.append(exception.toString())
									.toString();
							this.alertManager.showMessage(message, this.cancelCommand, this);
						}
						// State 8 follows only if no command arrived during the request; returning
						// true skips the idle reset in run.
						if (!this.pending) {
							this.setState(8);
							return true;
						}
					} else if (status == 2) {
						String errorMessage = serverClient.getHeader("qk-error");
						String encodedMessage = StringUtil.decode(errorMessage, "utf-8");
						if (this.state == 6) {
							this.alertManager.showMessage(encodedMessage, this.noCommand, this);
						} else {
							this.alertManager.showMessage(encodedMessage, this.cancelCommand, this);
						}
					} else {
						String message = new StringBuffer().append("[").append(status).append("]")
								.append("\u7f51\u7edc\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff0c\u6216\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\u662f\u5426\u6b63\u786e\u3002")
								.toString();
						this.alertManager.showMessage(message, this.cancelCommand, this);
					}
				} catch (Exception exception) {
					String message = new StringBuffer().append("Registration/Login Error!")
							.append(exception.toString())
							.toString();
					this.alertManager.showMessage(message, this.cancelCommand, this);
				} finally {
					serverClient.close();
				}
				// Reached after every failed or reported outcome, so a command given during this
				// request has no effect on later ones.
				this.pending = false;
				break;
			}

			// Starts the session, submits a prepay task when a non-blank prepay value was stored,
			// then the hall page task and a keep-alive task, and finally calls initialize on this
			// screen.
			case 8: {
				Session.start();
				String prepay = AppBase.get("qk-prepay");
				// Both the prepay and keep-alive tasks are submitted with kind 2; a failure to
				// submit the prepay task is ignored.
				if (prepay != null && prepay.trim().length() > 0) {
					try {
						TaskRequest task = new TaskRequest("prepay");
						task.kind = 2;
						TaskManager.getInstance().submit(task);
					} catch (Exception exception) {
					}
				}
				TaskRequest hallTask;
				(hallTask = new TaskRequest("hall", new WebPageTask().getClass())).getParams().put("url", UrlProvider.getHallUrl());
				TaskManager.getInstance().submit(hallTask);
				TaskRequest keepAliveTask = new TaskRequest("keepalive", new KeepAliveTask().getClass());
				keepAliveTask.kind = 2;
				TaskManager.getInstance().submit(keepAliveTask);
				this.initialize();
				break;
			}

			// Builds the network mode form with one button per mode; the buttons save the choice
			// through accept.
			case 10: {
				ScrollPanel container = new ScrollPanel(this.getContainer(), screenW, screenH, 1);
				container.opaque = false;
				int labelWidth;
				Label label = createLabel(labelWidth = container.content.getWidth());
				label.setText("\u8bf7\u9009\u62e9\u624b\u673a\u4e0a\u7f51\u7684\u65b9\u5f0f");
				label.setTextColor(16777215);
				label.setAnchor(0);
				this.autoDetectButton = new Button(labelWidth, "\u25cf  \u81ea\u52a8\u68c0\u6d4b");
				this.cmWapButton = new Button(labelWidth, "\u25cf  CMWap / UniWap");
				this.cmNetButton = new Button(labelWidth, "\u25cf  CMNet / UniNet");
				this.wifiButton = new Button(labelWidth, "\u25cf  Wi-Fi");
				this.autoDetectButton.setFocusColor(255);
				this.autoDetectButton.setTextColor(16777215);
				this.autoDetectButton.setFilled(true);
				this.cmWapButton.setFocusColor(255);
				this.cmWapButton.setTextColor(16777215);
				this.cmWapButton.setFilled(true);
				this.cmNetButton.setFocusColor(255);
				this.cmNetButton.setTextColor(16777215);
				this.cmNetButton.setFilled(true);
				this.wifiButton.setFocusColor(255);
				this.wifiButton.setTextColor(16777215);
				this.wifiButton.setFilled(true);
				this.autoDetectButton.setActionListener(this);
				this.cmWapButton.setActionListener(this);
				this.cmNetButton.setActionListener(this);
				this.wifiButton.setActionListener(this);
				Spacer spacer;
				(spacer = new Spacer(container.content.getWidth())).setHeight(5);
				container.addItem(spacer);
				container.addItem(label);
				container.addItem(this.autoDetectButton);
				container.addItem(this.cmWapButton);
				container.addItem(this.cmNetButton);
				container.addItem(this.wifiButton);
				container.layoutItems();
				container.focusNext();
				this.panel = container;
				this.clearCommands();
				this.addCommand(this.cancelCommand);
				byte networkMode;
				// Focus starts on the button for the current mode: 11 or 1 selects cmNetButton and
				// 12 selects wifiButton; any other mode keeps the focus that focusNext set.
				if ((networkMode = HttpConnectionFactory.getInstance().getNetworkMode()) == 11 || networkMode == 1) {
					this.panel.setFocusIndex(this.panel.indexOfItem(this.cmNetButton));
				} else if (networkMode == 12) {
					this.panel.setFocusIndex(this.panel.indexOfItem(this.wifiButton));
				}
				this.getContainer().repaint();
				break;
			}
		}
		return false;
	}

	/**
	 * Returns false for a null component or a non-action event, and true for every other action.
	 * Each press clears pending. Form buttons only set the next state. Network buttons save the
	 * mode at once through HttpConnectionFactory and the AppBase key "qk-netmode", then show a
	 * notice whose confirm leads back to the login form and whose no only dismisses it.
	 */
	public final boolean accept(Component2 component, int event) {
		if (component == null) {
			return false;
		} else {
			this.pending = false;
			if (event == Component2.ACTION) {
				if (component == this.registerButton) {
					this.setState(2);
				} else if (component != this.loginButton) {
					if (component == this.guestButton) {
						this.setState(9);
					} else if (component == this.findPassButton) {
						this.setState(4);
					} else if (component == this.recoveryOkButton) {
						this.setState(5);
					} else if (component == this.registerOkButton) {
						this.setState(6);
					} else if (component == this.cmWapButton) {
						// If saving the mode throws, a failure text is shown with the same two
						// options.
						try {
							HttpConnectionFactory.getInstance().setNetworkMode((byte) 10, true);
							AppBase.set("qk-netmode", "10");
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions(
									"\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u5df2\u4fdd\u5b58\uff0c\u5982\u65e0\u6cd5\u767b\u5f55\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u4e0a\u7f51\u65b9\u5f0f",
									commandOptions, this);
						} catch (Exception exception) {
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions("\u4fdd\u5b58\u7f51\u7edc\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ef\u80fd\u662fRMS\u5df2\u6ee1\u3002",
									commandOptions, this);
						}
					} else if (component == this.cmNetButton) {
						try {
							HttpConnectionFactory.getInstance().setNetworkMode((byte) 11, true);
							AppBase.set("qk-netmode", "11");
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions(
									"\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u5df2\u4fdd\u5b58\uff0c\u5982\u65e0\u6cd5\u767b\u5f55\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u4e0a\u7f51\u65b9\u5f0f",
									commandOptions, this);
						} catch (Exception exception) {
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions("\u4fdd\u5b58\u7f51\u7edc\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ef\u80fd\u662fRMS\u5df2\u6ee1\u3002",
									commandOptions, this);
						}
					} else if (component == this.wifiButton) {
						try {
							HttpConnectionFactory.getInstance().setNetworkMode((byte) 11, true);
							AppBase.set("qk-netmode", "11");
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions(
									"\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u5df2\u4fdd\u5b58\uff0c\u5982\u65e0\u6cd5\u767b\u5f55\uff0c\u8bf7\u9009\u62e9\u5176\u5b83\u4e0a\u7f51\u65b9\u5f0f",
									commandOptions, this);
						} catch (Exception exception) {
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions("\u4fdd\u5b58\u7f51\u7edc\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ef\u80fd\u662fRMS\u5df2\u6ee1\u3002",
									commandOptions, this);
						}
					} else if (component == this.autoDetectButton) {
						try {
							HttpConnectionFactory.getInstance().setNetworkMode((byte) 0, true);
							AppBase.set("qk-netmode", "0");
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions(
									"\u60a8\u7684\u7f51\u7edc\u8bbe\u7f6e\u5df2\u4fdd\u5b58\uff0c\u5982\u65e0\u6cd5\u767b\u5f55\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e",
									commandOptions, this);
						} catch (Exception exception) {
							Command[] commandOptions = new Command[] { this.confirmCommand, this.noCommand };
							this.alertManager.showOptions("\u4fdd\u5b58\u7f51\u7edc\u8bbe\u7f6e\u5931\u8d25\uff0c\u53ef\u80fd\u662fRMS\u5df2\u6ee1\u3002",
									commandOptions, this);
						}
					}
				} else {
					// The login button falls through to here and starts the login request.
					this.setState(7);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Passes pointer events to the current form; with no form it returns false.
	 */
	public final boolean handlePointer(PointerEvent pointerEvent) {
		if (this.panel != null) {
			return this.panel.handlePointer(pointerEvent);
		}
		return false;
	}

	/**
	 * Tears the screen down: it drops the forms, images and commands, stops the worker and then
	 * calls onLoginClosed on the owning task. running must be false before setState(0) wakes the
	 * thread, so that its idle pass returns to a loop check that now ends run.
	 */
	public final void initContent() {
		this.panel = null;
		this.loginImage = null;
		this.registerImage = null;
		this.findPassImage = null;
		this.okImage = null;
		this.buttonBg = null;
		this.focusBg = null;
		this.username = null;
		this.password = null;
		this.panel = null;
		this.accountField = null;
		this.passwordField = null;
		this.recoveryField = null;
		this.loginButton = null;
		this.registerButton = null;
		this.findPassButton = null;
		this.recoveryOkButton = null;
		this.registerOkButton = null;
		this.exitCommand = null;
		this.backCommand = null;
		this.cancelCommand = null;
		this.helpCommand = null;
		this.aboutCommand = null;
		this.okCommand = null;
		this.noCommand = null;
		this.running = false;
		setState(0);
		this.app.onLoginClosed();
	}

	/**
	 * Handles a command only while its event is active. Cancel and confirm both rebuild the login
	 * form, back only repaints, and exit asks for confirmation, where ok ends the app. Help and
	 * about submit a WebPageTask with a type parameter and call initialize. Every handled command
	 * except no ends by setting pending.
	 */
	public final void onEvent(Event commandEvent) {
		if (commandEvent.isActive()) {
			Command command;
			if ((command = commandEvent.command) == this.exitCommand) {
				// okCommand and confirmCommand are separate objects, so confirming exit here ends
				// the app, while confirming a network notice returns to the login form.
				Command[] commandOptions = new Command[] { this.okCommand, this.noCommand };
				this.alertManager.showOptions("\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f", commandOptions, this);
			} else if (command == this.backCommand) {
				this.getContainer().repaint();
			} else if (command != this.cancelCommand && command != this.confirmCommand) {
				if (command == this.helpCommand) {
					TaskRequest helpTask;
					(helpTask = new TaskRequest("help", new WebPageTask().getClass())).getParams().put("type", "help");
					TaskManager.getInstance().submit(helpTask);
					this.initialize();
				} else if (command == this.aboutCommand) {
					TaskRequest aboutTask;
					(aboutTask = new TaskRequest("about", new WebPageTask().getClass())).getParams().put("type", "about");
					TaskManager.getInstance().submit(aboutTask);
					this.initialize();
				} else if (command == this.noCommand) {
					this.alertManager.dismiss();
					this.pending = false;
					return;
				} else if (command == this.okCommand) {
					AppBase.exitApp();
				} else if (command == this.networkCommand) {
					this.setState(10);
				}
			} else {
				this.setState(1);
			}
			this.pending = true;
		}
	}
}
