/*
 * Drives the app under Robolectric the way the phone and system would, for tests that go through
 * screens. reset() gives every test a clean start: it clears the static singletons, starts the
 * shared replacement server once and points its SMS delivery at the current application. Screens
 * are started from intents through start(), and each one's ActivityController is kept in a map so
 * that comeBack() and close() can later step that screen through its lifecycle. Main-thread work
 * advances only through idle(), because frames are paused, so tap(), start() and waitFor() all
 * pump it.
 */
package com.drarilio.clickandeat.android.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.drarilio.clickandeat.android.user.database.DBHelper;
import com.drarilio.clickandeat.android.user.repositories.RamRepository;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import replacement.ReplacementServer;
import replacement.SmsStore;

/**
 * Test helper that does the phone's part: a fresh app state, starting screens as the system
 * starts them, running the main thread and the press animations the screens wait for.
 */
public class Phone {

	/** Forgets what an earlier test left in the app's process-wide singletons. */
	public static void reset() throws Exception {
		// Frames wait for the clock, so endless animations (a spinner, a pulsing logo) do not keep
		// the main thread busy forever.
		ShadowChoreographer.setPaused(true);
		controllers.clear();
		// Clears the singletons through reflection, so state left by an earlier test does not
		// reach this one.
		setStatic(RamRepository.class, "instance", null);
		setStatic(DBHelper.class, "db", null);
		// The server is a static field that reset() never clears, so one instance serves every
		// test in the JVM.
		server();
		Robolectric.setupContentProvider(SmsStore.class, "sms");
		final android.content.Context context = RuntimeEnvironment.getApplication();
		// The server is re-bound on every reset, so messages reach the application of the current
		// test rather than the one it was created under.
		server.setSmsStore((sender, body) -> SmsStore.receive(context, sender, body));
	}

	private static ReplacementServer server;

	/** The replacement server, started once and the app pointed at it. */
	public static ReplacementServer server() throws Exception {
		if (server == null) {
			server = new ReplacementServer("stubs/data");
			server.start();
			server.configureApp();
		}
		return server;
	}

	/**
	 * Sets a static field, whatever its access, so the target object passed to set() is null;
	 * throws NoSuchFieldException if the class declares no field of that name.
	 */
	static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The code in the last SMS that reached the phone's SMS store. */
	public static String lastSmsCode() {
		android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				android.net.Uri.parse("content://sms/"), new String[] { "body" }, null, null, "_id DESC");
		// The query is sorted by _id DESC, so the first row is the newest message.
		if (!c.moveToFirst()) throw new AssertionError("no SMS arrived");
		String body = c.getString(0);
		c.close();
		// Takes the last five characters of the body; a body shorter than five throws
		// StringIndexOutOfBoundsException.
		return body.substring(body.length() - 5);
	}

	/** Starts the launcher activity as the phone does: asked of the package manager. */
	public static Activity launch() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// Gives null when the package has no launcher activity, and start() would then fail on the
		// null intent.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return start(intent);
	}

	/** Starts the app and taps one of the home screen's buttons; gives the screen it opens. */
	public static Activity fromHome(int button) throws Exception {
		Activity home = launch();
		tap(home.findViewById(button));
		return next(home);
	}

	/** Starts the screen an intent names, as the system would for startActivity. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// Needs an explicit component on the intent; an implicit intent has none, and this line
		// throws.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent).setup();
		// Recorded so that comeBack() and close() can find this screen's controller later.
		controllers.put(controller.get(), controller);
		// A few frames: the first layout, then what it posts (a spinner's first selection).
		for (int frame = 0; frame < 3; frame++) idle();
		return controller.get();
	}

	/**
	 * Keyed by the Activity instance; comeBack() or close() on a screen that start() never made
	 * finds no controller and throws NullPointerException; cleared by reset().
	 */
	private static final java.util.Map<Activity, ActivityController<? extends Activity>> controllers = new java.util.HashMap<>();

	/** The user comes back to a screen from one opened over it. */
	public static void comeBack(Activity screen) {
		// The sequence a stopped activity goes through when it returns to the front; the screen
		// must have been stopped before for this order to hold.
		controllers.get(screen).pause().stop().restart().start().resume();
		idle();
	}

	/** The screen is closed (Back, or finish()) and the one under it comes back. */
	public static void close(Activity screen, Activity under) {
		// The closed screen is destroyed before the one under it comes back, in the order the
		// system uses.
		controllers.get(screen).pause().stop().destroy();
		comeBack(under);
	}

	/** Starts the screen that the given one asked for last. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Robolectric consumes the started intent, so calling this twice does not open the same
		// screen twice.
		if (intent == null) throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
		return start(intent);
	}

	/** A screen started for a result has finished: its caller gets the result, as the system hands it on. */
	public static void returnResult(Activity child, Activity caller) {
		if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
		// Passing the child's own intent lets Robolectric match it to the request code of the
		// caller's startActivityForResult.
		shadowOf(caller).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	public static android.widget.ListView list(Activity screen) {
		return (android.widget.ListView) screen.findViewById(R.id.listView);
	}

	public static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, so no key events or IME handling run; TextWatchers still fire
	 * through setText.
	 */
	public static void type(Activity screen, int id, String text) {
		((android.widget.TextView) screen.findViewById(id)).setText(text);
	}

	/** Taps the row at a list position, as the list does for a touch on it. */
	public static void clickItem(android.widget.ListView list, int position) {
		// With a null convertView the adapter builds a fresh row, which is never attached to the
		// list.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The row views of a list, made by its adapter (headers and footers included). */
	public static View row(android.widget.ListView list, int position) {
		// Builds a new detached row on each call, so changes made to it do not reach the list.
		return list.getAdapter().getView(position, null, list);
	}

	/** Runs the main thread for one frame: the frame lifts the traversal barrier that holds messages. */
	public static void idle() {
		// Advances the paused main looper's clock by 20 ms and runs every message and frame that
		// falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/** Runs the main thread until the condition holds, as background work reports back. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// A wall-clock limit of 15 s; the loop also sleeps 10 ms between checks, so background
		// threads can finish their work.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) return;
			// The latest toast is included in the failure message because screens often report
			// errors through one.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			Thread.sleep(10);
		}
	}

	/** Taps a view and plays the press animation it sets to its end, as drawing frames would. */
	public static void tap(View view) {
		view.performClick();
		Animation animation = view.getAnimation();
		if (animation != null) {
			Transformation t = new Transformation();
			long time = 0;
			// Each step moves 10 s ahead, so an animation shorter than that ends within the first
			// couple of calls; one that repeats forever is cut off after 100 frames.
			for (int frame = 0; frame < 100 && animation.getTransformation(time, t); frame++) {
				time += 10000;
			}
		}
		idle();
	}
}
