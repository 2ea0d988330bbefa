package com.dalsavia.games.singisking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;

import standin.StandIn;

/**
 * The phone the app runs on under Robolectric. It launches SplashScreen, passes the user's input (a tap on a view by
 * its id name, typing, the back key, hours passing, a tap on the newest notification), lets the app run until it is
 * idle, and shows the screen. The README's start command runs {@link #run()} with the steps it is given; the job tests
 * drive the same steps. Not a test itself.
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {

	private static final long BOUND_MS = 20000;
	/** How long a user waits for a screen at most, on a busy machine too. */
	private static final long WAIT_MS = 180000;
	private static final String PKG = "com.dalsavia.games.singisking";
	/** The app's static state, which a new process of the app starts without. */
	private static final String[] PROCESS_STATE = {
			PKG + ".LeanplumVariables.instance", PKG + ".CoinsDataSingleton.instance", PKG + ".PointsDataSingleton.instance",
			PKG + ".ExpDataSingleton.instance", PKG + ".SQAppDataMgr.dataMgr", PKG + ".PlayerDataSingleton.instance",
			PKG + ".PlayerBuddySingleton.instance", PKG + ".UserAlbumStore.instance", PKG + ".GameDataSingleton.instance",
			PKG + ".SQResource.db", PKG + ".SQDatabase.instance", PKG + ".GameChallange.ChallengeMgr.chMgr",
			PKG + ".DownloadMgr.dnldMgr", PKG + ".BundleStore.instance", PKG + ".ConnectionReciever.instance",
			PKG + ".gplay.GPlayPayments.mGoogleBillingHelper",
			PKG + ".gplay.GPlayPayments.alreadySetup", PKG + ".twogeecache.TwoGCacheManagerNew.instance",
			"com.dalsavia.games.social.impl.bsbprofile.BSB.mCurrentUser", "com.dalsavia.games.social.impl.bsbprofile.BSB.mGCMRegId",
			"com.dalsavia.games.social.impl.facebook.Facebook.mCurrentUser", "com.dalsavia.games.storage.DBController.sInstance",
			"com.facebook.Session.activeSession" };

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** What the app opened outside itself (a browser, a store page), oldest first. */
	public final List<Intent> outside = new ArrayList<>();
	private String androidId;
	private int shot;
	private int toasts;
	/** When each main-looper task was last seen due, and the tasks that came back: see dueSoon. */
	private final Map<Object, Long> posted = new HashMap<>();
	private final Set<Object> repeating = new HashSet<>();

	/** The README's start command: launch, then one step per line of the file named by phone.steps. */
	@Test
	public void run() throws Exception {
		String file = System.getProperty("phone.steps");
		if (System.getProperty("phone.sim") != null) {
			sim(System.getProperty("phone.sim"));
		}
		launch(System.getProperty("phone.id", "phone1"));
		show("launch");
		if (file != null) {
			for (String step : Files.readAllLines(Paths.get(file))) {
				if (!step.trim().isEmpty()) {
					step(step.trim());
					show(step.trim());
				}
			}
		}
	}

	/** The phone's SIM is from that country (an ISO code such as "in"). */
	public Phone sim(String country) {
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(country);
		return this;
	}

	/**
	 * Starts the stand-in server if it isn't running and launches the launcher in a new process of the app on the phone
	 * with that ANDROID_ID. Another id than the last launch's is another phone: it starts with no app data.
	 */
	public Phone launch(String androidId) throws Exception {
		stack.clear();
		if (this.androidId != null && !this.androidId.equals(androidId)) {
			wipe();
		}
		this.androidId = androidId;
		for (String field : PROCESS_STATE) {
			int dot = field.lastIndexOf('.');
			Field f = Class.forName(field.substring(0, dot)).getDeclaredField(field.substring(dot + 1));
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
		}
		StandIn.ensureRunning();
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		// The phone's player plays any song file it is given as a clip of an hour: no clip ends within a run, as
		// Robolectric's player doubles its pending events each time a looping one (the app's music) starts over.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		start(context().getPackageManager().getLaunchIntentForPackage(PKG));
		settle();
		return this;
	}

	/**
	 * One step: "back", "later=HOURS", "notification", "restart" (the app's process ends and the launcher starts it
	 * again), "name=text", "name:N" (the Nth item of a list) or an id name.
	 */
	public Phone step(String step) throws Exception {
		if (step.equals("restart")) {
			return launch(androidId);
		} else if (step.equals("back")) {
			Dialog dialog = dialog();
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				activity().onBackPressed();
			}
		} else if (step.startsWith("later=")) {
			later(Double.parseDouble(step.substring(6)));
		} else if (step.equals("notification")) {
			StatusBarNotification[] all = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
			if (all.length == 0) {
				throw new IllegalStateException("no notification");
			}
			Notification newest = all[all.length - 1].getNotification();
			newest.contentIntent.send();
		} else if (step.contains("=")) {
			EditText edit = (EditText) find(step.substring(0, step.indexOf('=')));
			edit.setText(step.substring(step.indexOf('=') + 1));
		} else if (step.contains(":")) {
			AdapterView<?> list = (AdapterView<?>) find(step.substring(0, step.indexOf(':')));
			int position = Integer.parseInt(step.substring(step.indexOf(':') + 1));
			if (list instanceof AbsSpinner) {
				// A gallery selects as on the phone: laid out, then its listener gets the selected view.
				((AbsSpinner) list).setSelection(position, false);
			} else {
				list.setSelection(position);
			}
			tap(list.getChildAt(position - list.getFirstVisiblePosition()));
		} else {
			tap(find(step));
		}
		settle();
		return this;
	}

	/** Another phone: no app data, no alarms, no notifications. */
	private void wipe() {
		File prefs = new File(context().getDataDir(), "shared_prefs");
		for (String name : prefs.list() == null ? new String[0] : prefs.list()) {
			context().deleteSharedPreferences(name.replace(".xml", ""));
		}
		for (File file : context().getDataDir().listFiles()) {
			delete(file);
		}
		ShadowAlarmManager.reset();
		((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private static void delete(File file) {
		if (file.isDirectory()) {
			for (File inner : file.listFiles()) {
				delete(inner);
			}
		}
		file.delete();
	}

	public Activity activity() {
		return stack.get(stack.size() - 1).get();
	}

	/** The topmost dialog on screen, or null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !gone(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** A dialog goes with the window of the activity it was opened on, when that one finishes. */
	private static boolean gone(Dialog dialog) {
		Context context = dialog.getContext();
		while (!(context instanceof Activity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
	}

	/** The visible view with that id name, in the open dialog first, else in the current activity. */
	public View find(String name) {
		int id = context().getResources().getIdentifier(name, "id", PKG);
		Dialog dialog = dialog();
		View found = dialog == null ? null : visible(dialog.getWindow().getDecorView(), id);
		if (found == null) {
			found = visible(activity().getWindow().getDecorView(), id);
		}
		if (found == null) {
			throw new IllegalArgumentException("no visible view " + name + " on " + describe());
		}
		return found;
	}

	public String text(String name) {
		return ((TextView) find(name)).getText().toString();
	}

	/** Lets the app run, main looper and background work together, until it is idle or the bound passes. */
	public void settle() throws Exception {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + BOUND_MS;
		long quietSince = 0;
		tasks();
		GCMRegistrar.deliverPending(context());
		idle(shadowOf(Looper.getMainLooper()));
		follow();
		while (System.currentTimeMillis() < end) {
			// In a round the user answers once a question opens, and waits for nothing else.
			boolean round = !stack.isEmpty() && (activity() instanceof SQSinglePlayerActivity || activity() instanceof SQTwoPlayerActivity);
			if (round && GameDataSingleton.getInstance().isQuestionOn()) {
				return;
			}
			boolean busy = round || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || dueSoon();
			long now = System.currentTimeMillis();
			if (busy) {
				quietSince = 0;
			} else if (quietSince == 0) {
				quietSince = now;
			} else if (now - quietSince > 1000 && GCMRegistrar.deliverPending(context()) == 0) {
				return;
			}
			tick();
		}
	}

	/** Lets the app go on until the condition holds, as a user waits for the screen. */
	public void until(BooleanSupplier condition) throws Exception {
		for (long end = System.currentTimeMillis() + WAIT_MS; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			settle();
		}
		assertTrue(describe(), condition.getAsBoolean());
	}

	/** Waits for the round's question to take answers; the option (0 to 3) that answers it right. */
	public int correctOption() throws Exception {
		until(() -> GameDataSingleton.getInstance().isQuestionOn());
		GameDataSingleton game = GameDataSingleton.getInstance();
		return game.getTrivia().getQuestions()[game.getQuestionNum()].getOptions().getCorrectOption();
	}

	/** Taps the right option of the question or a wrong one, once it takes answers; the option tapped. */
	public int answer(boolean right) throws Exception {
		int correct = correctOption();
		int option = right ? correct : (correct + 1) % 4;
		step("option" + "ABCD".charAt(option));
		return option;
	}

	/** A call to the game server as that user, as the other phone makes it. */
	static JSONObject server(String user, String path) throws Exception {
		HttpURLConnection call = (HttpURLConnection) new URL("http://dev-web-001.example/games-sik/app" + path).openConnection();
		call.setRequestProperty("X-SWApp-API-BSBUser", user);
		try (InputStream in = call.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Lets the app run for that long, as a user who only watches (a question's time runs out, say). */
	public void watch(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			tick();
		}
	}

	/** Twenty milliseconds of the app's life, on the looper's clock as on the wall clock. */
	private void tick() throws Exception {
		Thread.sleep(20);
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		idle(shadowOf(Looper.getMainLooper()));
		follow();
	}


	/**
	 * Runs the main looper's due tasks. The clock stands still while they run, so a task that posts itself again at
	 * once (a gallery's fling, which ends by the clock) would run for ever: every ten tasks the clock moves on a frame.
	 */
	private static void idle(ShadowLooper main) {
		for (int ran = 1; !main.isIdle(); ran++) {
			main.runOneTask();
			if (ran % 10 == 0) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			}
		}
		main.idle();
	}

	/**
	 * Whether a main-looper task falls due within 300 ms. A task that comes back at another time (a billboard's page
	 * turn, a text field's cursor) repeats for ever and doesn't count.
	 */
	private boolean dueSoon() throws Exception {
		MessageQueue queue = Looper.getMainLooper().getQueue();
		Field head = MessageQueue.class.getDeclaredField("mMessages");
		Field next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		synchronized (queue) {
			for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
				Object task = m.getCallback() != null ? m.getCallback() : Arrays.asList(m.getTarget(), m.what, m.arg1);
				Long before = posted.put(task, m.getWhen());
				if (before != null && before != m.getWhen()) {
					repeating.add(task);
				}
				if (!repeating.contains(task) && m.getWhen() - SystemClock.uptimeMillis() < 300) {
					return true;
				}
			}
		}
		return false;
	}

	/** Starts what the app asked the system for, and closes what it finished. */
	private void follow() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start(intent);
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> service = Class.forName(intent.getComponent().getClassName());
			Robolectric.buildIntentService(service.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
		}
		boolean topGone = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				topGone |= i == stack.size() - 1;
				controller.pause().stop().destroy();
				stack.remove(i);
			}
		}
		if (topGone && !stack.isEmpty()) {
			stack.get(stack.size() - 1).restart().resume();
		}
		tasks();
	}

	/** The task on top, as the system tells the app: the app's own while it shows a screen, else the home screen's. */
	private void tasks() {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = stack.isEmpty() ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher") : activity().getComponentName();
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
	}

	private void start(Intent intent) throws Exception {
		if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(PKG)) {
			System.out.println("opens outside the app: " + intent);
			outside.add(intent);
			return;
		}
		Class<? extends Activity> target = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing()) {
			below.pause();
		}
		stack.add(Robolectric.buildActivity(target, intent).setup());
		if (below != null && !below.get().isFinishing()) {
			below.stop();
		}
	}

	/** A tap lands on the view, or on the nearest enclosing view that handles it, or on the list item holding it. */
	private static void tap(View view) {
		View target = view;
		while (!target.hasOnClickListeners() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
			target = (View) target.getParent();
		}
		if (!target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) target.getParent();
			int position = list.getPositionForView(target);
			list.performItemClick(target, position, list.getItemIdAtPosition(position));
		} else {
			(target.hasOnClickListeners() ? target : view).performClick();
		}
	}

	/**
	 * The phone lies still for that many hours: its screen is off, so the screen on top is paused and stopped until
	 * the phone wakes. The looper's clock moves on (the wall clock, System.currentTimeMillis, is the real one) and the
	 * alarms that wake the phone go off as they fall due. The others (RTC, ELAPSED_REALTIME) wait, as on a phone
	 * asleep, until it wakes, and then go off once.
	 */
	private void later(double hours) throws Exception {
		AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (top != null) {
			top.pause().stop();
		}
		long now = System.currentTimeMillis();
		long until = now + (long) (hours * 3600000);
		while (true) {
			ShadowAlarmManager.ScheduledAlarm next = null;
			for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
				if (wakes(alarm) && (next == null || due(alarm) < due(next))) {
					next = alarm;
				}
			}
			long due = next == null ? Long.MAX_VALUE : due(next);
			if (due > until) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, due - now)));
			now = Math.max(now, due);
			shadowOf(alarms).fireAlarm(next);
			settle();
			awake(alarms, now);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, until - now)));
		if (top != null && stack.contains(top)) {
			top.restart().resume();
		}
		awake(alarms, until);
	}

	/** The phone is awake at that time: the alarms that don't wake it and fell due meanwhile go off, once each. */
	private void awake(AlarmManager alarms, long now) throws Exception {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (!wakes(alarm) && due(alarm) <= now) {
				shadowOf(alarms).fireAlarm(alarm);
				settle();
			}
		}
	}

	private static boolean wakes(ShadowAlarmManager.ScheduledAlarm alarm) {
		return alarm.getType() == AlarmManager.RTC_WAKEUP || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
	}

	/** When the alarm falls due, by the wall clock. */
	private static long due(ShadowAlarmManager.ScheduledAlarm alarm) {
		boolean elapsed = alarm.getType() == AlarmManager.ELAPSED_REALTIME || alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP;
		return alarm.getTriggerAtMs() + (elapsed ? System.currentTimeMillis() - SystemClock.elapsedRealtime() : 0);
	}

	/** Draws the screen. */
	private Bitmap frame() {
		View root = stack.isEmpty() ? null : activity().getWindow().getDecorView();
		if (root == null || root.getWidth() == 0) {
			return null;
		}
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View top = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		return screen;
	}

	/**
	 * Prints the current activity, the open dialog, the visible views with their texts and the toasts shown since the
	 * last step, and writes the screen to the folder phone.screens names, if it names one.
	 */
	public void show(String step) throws Exception {
		System.out.println("== " + step + "\n" + describe());
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		for (int i = Math.min(toasts, shown.size()); i < shown.size(); i++) {
			System.out.println("toast: \"" + text.get(Shadow.extract(shown.get(i))) + "\"");
		}
		toasts = shown.size();
		Bitmap screen = frame();
		if (screen == null) {
			return;
		} else if (System.getProperty("phone.screens") == null) {
			System.out.println("screen: no PNG, as Robolectric's native graphics don't run on this machine");
			return;
		}
		File dir = new File(System.getProperty("phone.screens"));
		dir.mkdirs();
		File file = new File(dir, String.format("%s-%02d.png", androidId, shot++));
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + file);
	}

	String describe() {
		if (stack.isEmpty()) {
			return "no screen of the app is open: the app is closed\n";
		}
		StringBuilder out = new StringBuilder("activity: " + activity().getClass().getSimpleName() + "\n");
		Dialog dialog = dialog();
		if (dialog != null) {
			out.append("dialog: ").append(dialog.getClass().getSimpleName()).append('\n');
			views(dialog.getWindow().getDecorView(), out);
			out.append("under it:\n");
		}
		views(activity().getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void views(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f) {
			out.append("  ").append(view.getResources().getResourceEntryName(view.getId()));
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.append(" \"").append(((TextView) view).getText()).append('"');
			}
			out.append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static View visible(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = visible(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static Resources resources() {
		return context().getResources();
	}
}
