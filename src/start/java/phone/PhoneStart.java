/*
 * The start command, not a test: it plays the phone's part and no more. It starts the backend
 * stand-in (stubs/backend) with a data file, points the app at it, and runs the app under
 * Robolectric from the manifest's launcher activity, opening and closing screens as Android
 * would. It prints the texts the screen shows and saves a PNG of it (target/screens/), then takes
 * each line of standard input as one touch of the user's and shows the screen again:
 *   type <view id> <text>       enter text into a field
 *   tap <view id or text>[#n]   tap a view (the n-th match): a button, a list row, a dialog choice
 *   drag <view id or text>[#n] up|down   drag a finger over a view: up scrolls a list on, down
 *                               at a list's top pulls it to refresh
 *   pick <image file>           answer the image picker the app opened with that file
 *   back [n]                    the back key, pressed n times in a row
 *   wait <seconds>              let time pass (countdowns, slow answers)
 */
package phone;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import backendstub.BackendServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

public class PhoneStart {

    public static void main(String[] args) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(args.length > 0 ? args[0] : "stubs/backend/data.json")),
                StandardCharsets.UTF_8);
        BackendServer backend = BackendServer.start(0, data);
        System.setProperty("api.base.url", backend.baseUrl());
        Result result;
        try {
            result = new JUnitCore().run(Phone.class);
        } finally {
            backend.stop();
        }
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One open screen: its controller, and whom it answers when it finishes. */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /**
     * A phone moves a view's animation on as it draws each frame, and calls the view's
     * onAnimationEnd when the animation ends there (a pulled list's spinner starts its refresh so).
     * Robolectric runs it on a timer of its own that makes no such call: here the frames drawn
     * move it, as on a phone.
     */
    @Implements(View.class)
    public static class DrawnAnimations extends ShadowView {
        @Implementation
        @Override
        protected void setAnimation(Animation animation) {
            reflector(DirectView.class, realView).setAnimation(animation);
        }
    }

    @ForType(View.class)
    interface DirectView {
        @Direct
        void setAnimation(Animation animation);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DrawnAnimations.class)
    public static class Phone {
        private final Deque<Screen> stack = new ArrayDeque<>();
        private IntentForResult otherApp;
        private int toasts;
        private int shots;
        private Bitmap display;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // As if the user had allowed the storage permission the app asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            launch(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
            settle(1500);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 3);
                try {
                    settle(act(words));
                } catch (IllegalArgumentException e) {
                    System.out.println("(" + e.getMessage() + ")");
                }
                show();
            }
            System.out.println(stack.isEmpty() ? "The app has closed." : "End of input.");
        }

        private long act(String[] words) throws InterruptedException {
            switch (words[0]) {
                case "type":
                    ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    return 100;
                case "tap":
                    tap(find(words[1]));
                    return 1500;
                case "drag":
                    if (words.length < 3 || !words[2].matches("up|down")) {
                        System.out.println("(drag <view> up|down)");
                        return 0;
                    }
                    drag(find(words[1]), words[2].equals("down"));
                    return 1500;
                case "pick":
                    if (otherApp == null) {
                        System.out.println("(no picker is open)");
                    } else {
                        Intent picked = new Intent().setData(Uri.fromFile(new File(words[1]).getAbsoluteFile()));
                        shadowOf(top()).callOnActivityResult(otherApp.requestCode, Activity.RESULT_OK, picked);
                        otherApp = null;
                    }
                    return 1500;
                case "back":
                    // A phone's double press is a fraction of a second apart.
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0 && !stack.isEmpty(); i--) {
                        top().onBackPressed();
                        settle(i > 1 ? 100 : 0);
                    }
                    return 300;
                case "wait":
                    return (long) (Double.parseDouble(words[1]) * 1000);
                default:
                    System.out.println("(unknown: type, tap, drag, pick, back, wait)");
                    return 0;
            }
        }

        /** Lets time pass, running what the app posted and following the screens it opens. */
        private void settle(long millis) throws InterruptedException {
            for (long waited = 0; waited < millis && !stack.isEmpty(); waited += 50) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                follow();
                frame();
            }
        }

        /** Opens the screens the app started and closes the ones it finished. */
        private void follow() {
            String ownPackage = RuntimeEnvironment.getApplication().getPackageName();
            IntentForResult started;
            while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                if (started.intent.getComponent() != null
                        && ownPackage.equals(started.intent.getComponent().getPackageName())) {
                    launch(started);
                } else {
                    otherApp = started;
                    System.out.println("(the app opens another app: " + started.intent.getAction()
                            + (started.intent.getData() != null ? " " + started.intent.getData() : "") + ")");
                }
            }
            for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen screen = it.next();
                if (!screen.activity().isFinishing()) {
                    continue;
                }
                boolean wasTop = screen == stack.peek();
                if (!screen.stopped) {
                    screen.controller.pause().stop();
                }
                screen.controller.destroy();
                it.remove();
                if (screen.requestCode >= 0) {
                    shadowOf(screen.caller).callOnActivityResult(screen.requestCode,
                            shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.peek().controller.restart().resume();
                    stack.peek().stopped = false;
                }
            }
        }

        private void launch(IntentForResult started) {
            Activity caller = stack.isEmpty() ? null : top();
            if (caller != null) {
                stack.peek().controller.pause().stop();
                stack.peek().stopped = true;
            }
            try {
                Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                stack.push(new Screen(Robolectric.buildActivity(type, started.intent).setup(), caller, started.requestCode));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        private Activity top() {
            return stack.peek().activity();
        }

        private List<View> windows() {
            List<View> windows = new ArrayList<>();
            windows.add(top().getWindow().getDecorView());
            // A screen's dialogs go with it: only those of the screen on top show.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && owner(dialog.getContext()) == top()) {
                    windows.add(dialog.getWindow().getDecorView());
                }
            }
            return windows;
        }

        private static Context owner(Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context;
        }

        /** A view by id name or text, the n-th match with #n; dialogs over the screen come first. */
        private View find(String target) {
            int n = 1;
            if (target.matches(".*#\\d+")) {
                n = Integer.parseInt(target.substring(target.lastIndexOf('#') + 1));
                target = target.substring(0, target.lastIndexOf('#'));
            }
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                List<View> found = new ArrayList<>();
                collect(windows.get(i), target, found);
                if (found.size() >= n) {
                    return found.get(n - 1);
                }
            }
            throw new IllegalArgumentException("Nothing on the screen is " + target);
        }

        /** Shown, and not beside the window like a neighbouring page of a pager. */
        private static boolean onScreen(View view) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            return view.isShown() && at[0] < view.getRootView().getWidth() && at[0] + view.getWidth() > 0;
        }

        private void collect(View view, String target, List<View> found) {
            if (!onScreen(view)) {
                return;
            }
            if (target.equals(idName(view))
                    || view instanceof TextView && target.equals(((TextView) view).getText().toString())) {
                found.add(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    collect(((ViewGroup) view).getChildAt(i), target, found);
                }
            }
        }

        /** Taps the view or the nearest parent that takes taps; a list row is chosen in its list. */
        private void tap(View view) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.isClickable() || v.hasOnClickListeners()) {
                    if (v.isEnabled()) {
                        v.performClick();
                    } else {
                        System.out.println("(that is disabled)");
                    }
                    return;
                }
            }
            System.out.println("(that does not take taps)");
        }

        /** Drags a finger over the view, from near one end to near the other, with touch events. */
        private void drag(View view, boolean down) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float from = at[1] + view.getHeight() * (down ? 0.15f : 0.85f);
            float to = at[1] + view.getHeight() * (down ? 0.85f : 0.15f);
            long start = SystemClock.uptimeMillis();
            for (int step = 0; step <= 11; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
                float y = from + (to - from) * Math.min(step, 10) / 10f;
                MotionEvent event = MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, x, y, 0);
                view.getRootView().dispatchTouchEvent(event);
                event.recycle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                frame();
            }
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) {
                return null;
            }
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        private void show() throws Exception {
            if (stack.isEmpty()) {
                return;
            }
            System.out.println("== " + top().getClass().getSimpleName());
            List<View> windows = windows();
            for (View window : windows) {
                if (window != windows.get(0)) {
                    System.out.println("  -- dialog --");
                }
                print(window);
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            }
            save();
        }

        private void print(View view) {
            if (!onScreen(view)) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() != null ? "(" + text.getHint() + ")" : "";
                if (!shown.isEmpty() || view instanceof EditText) {
                    String id = idName(view);
                    System.out.println("  " + (id != null ? "[" + id + "] " : "") + shown.replace('\n', ' '));
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    print(((ViewGroup) view).getChildAt(i));
                }
            }
        }

        /**
         * Draws the screen, and any dialog centred over it, as the phone's display does each frame;
         * drawing is also what moves scrolling and sliding views on.
         */
        private void frame() {
            if (stack.isEmpty()) {
                return;
            }
            List<View> windows = windows();
            View screen = windows.get(0);
            if (screen.getWidth() == 0) {
                return;
            }
            if (display == null || display.getWidth() != screen.getWidth() || display.getHeight() != screen.getHeight()) {
                display = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(display);
            draw(screen, canvas);
            for (View dialog : windows.subList(1, windows.size())) {
                canvas.drawColor(0x66000000);
                canvas.save();
                canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
                draw(dialog, canvas);
                canvas.restore();
            }
        }

        /** Each frame is drawn at its own time, which is what moves a view's animations on. */
        private static void draw(View window, Canvas canvas) {
            if (window.isAttachedToWindow()) {
                ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
            }
            window.draw(canvas);
        }

        /** Saves the last frame into target/screens/screen-N.png. */
        private void save() throws Exception {
            if (display == null) {
                return;
            }
            File file = new File("target/screens/screen-" + (shots++) + ".png");
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                display.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (saved " + file + ")");
        }
    }
}
