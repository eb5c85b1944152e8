/*
 * Robolectric tests that drive MyActivity and the three screens it opens, against a server process
 * that the tests start once and read through its console output. signIn starts the server on first
 * use, points CommonRequest.BASE_URL at it and stores the token in the "account" preferences. open
 * clicks a launcher view and builds the started screen from the exact intent it sent;
 * returnToLauncher hands the screen's result back. Network waits go through await, which idles the
 * main looper so that CommonRequest's main-thread callbacks run. line reads values that the server
 * logged.
 */
package com.example.administrator.tyscandroid.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.administrator.tyscandroid.R;
import com.example.administrator.tyscandroid.bean.MyBean;
import com.example.administrator.tyscandroid.common.net.CommonRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {
    /**
     * A StringBuffer, because the reader thread appends while test threads scan it. It is static
     * so output spans all tests; bind clears it.
     */
    private static final StringBuffer console = new StringBuffer();
    /**
     * Started once per JVM by the first signIn and shared by every later test.
     */
    private static Process server;
    /**
     * JUnit creates a new test instance per test, so each test gets a fresh launcher with an empty
     * bean.
     */
    private final MyActivity launcher = Robolectric.buildActivity(MyActivity.class).setup().get();

    @Test
    public void launcherOpensEachScreenWithItsBean() {
        assertEquals("修改昵称", title(open(R.id.tv_name, ChangeNameActivity.class)));
        assertEquals("绑定手机", title(open(R.id.tv_phone, BindPhoneActivity.class)));
        assertEquals("意见反馈", title(open(R.id.tv_advice, AdviceActivity.class)));
    }

    @Test
    public void newNicknameReachesServerAndLauncher() throws Exception {
        signIn("name-1");
        ChangeNameActivity screen = open(R.id.tv_name, ChangeNameActivity.class);
        text(screen, R.id.et_phoneNumber, "小明").findViewById(R.id.tv_title_right).performClick();
        // The screen finishes only after the server has answered, so waiting here also waits for
        // the request.
        await(screen::isFinishing);
        // The server logs the nickname it stored for the signed-in token.
        assertEquals("小明", line("nickname of name-1: (.*)"));
        returnToLauncher(screen);
        assertEquals("小明", ((TextView) launcher.findViewById(R.id.tv_name)).getText().toString());
        // The reopened screen shows the new name because the launcher's bean now carries it.
        assertEquals("小明", ((TextView) open(R.id.tv_name, ChangeNameActivity.class).findViewById(R.id.et_phoneNumber)).getText().toString());
        // With the server unreachable, the same save shows the connection-error toast.
        clickOffline(open(R.id.tv_name, ChangeNameActivity.class), R.id.tv_title_right);
    }

    @Test
    public void emptyNicknameSendsNothingAndBackArrowCloses() throws Exception {
        signIn("name-2");
        ChangeNameActivity screen = open(R.id.tv_name, ChangeNameActivity.class);
        // The empty name is clicked first. line later returns the first matching log line, so a
        // match of "Bob" proves the empty click sent nothing.
        screen.findViewById(R.id.tv_title_right).performClick();
        text(screen, R.id.et_phoneNumber, "Bob").findViewById(R.id.tv_title_right).performClick();
        assertEquals("Bob", line("nickname of name-2: (.*)"));

        ChangeNameActivity other = open(R.id.tv_name, ChangeNameActivity.class);
        other.findViewById(R.id.imageView_roll_back).performClick();
        assertTrue(other.isFinishing());
        // The back arrow must finish with left_in entering and right_out exiting, as
        // BaseActivity.finish sets.
        assertEquals(R.anim.left_in, shadowOf(other).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.right_out, shadowOf(other).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void smsCodeBindsPhoneAndLauncherShowsIt() throws Exception {
        signIn("phone-1");
        BindPhoneActivity screen = open(R.id.tv_phone, BindPhoneActivity.class);
        TextView getCode = text(screen, R.id.ed_phone, "13800000001").findViewById(R.id.bt_getCode);
        getCode.performClick();
        // The code is read from the server's log rather than from a real SMS.
        String code = line("SMS to 13800000001: code (\\d+)");
        // Right after the request, the button shows a 60-second countdown and is disabled.
        await(() -> "60秒".equals(getCode.getText().toString()) && !getCode.isEnabled());
        // Advancing the main looper's clock by 60 seconds runs the countdown to its end without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        text(screen, R.id.ed_code, code).findViewById(R.id.btn_submit).performClick();
        await(screen::isFinishing);
        assertEquals("13800000001", line("phone of phone-1: (.*)"));
        returnToLauncher(screen);
        assertEquals("13800000001", ((TextView) launcher.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void bindPhoneChecksAndRefusals() throws Exception {
        signIn("phone-2");
        MyBean bean = new MyBean();
        // The test expects the screen to seed the phone field from the bean. The first click
        // therefore checks "12345", which fails the 11-digit format.
        bean.setPhone("12345");
        Intent intent = new Intent(launcher, BindPhoneActivity.class).putExtra("bean", bean);
        BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        click(screen, R.id.bt_getCode, "手机号码格式不正确");
        click(text(screen, R.id.ed_phone, ""), R.id.bt_getCode, "手机号码为空");
        click(text(screen, R.id.ed_phone, "13800000002"), R.id.btn_submit, "验证码为空");
        click(text(screen, R.id.ed_code, "123"), R.id.btn_submit, "验证码输入不完整");
        // None of the local checks above opens the loading dialog or sends a request.
        assertNull(ShadowDialog.getLatestDialog());
        clickOffline(screen, R.id.bt_getCode);
        // The offline request shows the loading dialog and closes it after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        text(screen, R.id.ed_code, "123456").findViewById(R.id.btn_submit).performClick();
        // A well-formed but wrong code reaches the server and comes back as a refusal toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh screen without a bean binds the number for phone-2 and finishes.
        await(bind("13800000002")::isFinishing);
        signIn("phone-3");
        bind("13800000002");
        // A second account binding the same number gets the phoneGet message.
        await(() -> screen.getString(R.string.phoneGet).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feedbackWithPicturesReachesServer() throws Exception {
        signIn("advice-1");
        AdviceActivity screen = open(R.id.tv_advice, AdviceActivity.class);
        File a = picture("a"), b = picture("b"), c = picture("c");
        text(screen, R.id.ed_feedback, "闪退了").findViewById(R.id.img_addPic).performClick();
        // Three pictures plus the add cell give 4 cells.
        assertEquals(4, pick(screen, a, b, c));
        assertEquals(View.GONE, screen.findViewById(R.id.lin_nochoose_pic).getVisibility());
        // Child 0 is the add cell, 1 is a and 2 is b. Deleting b leaves 3 cells, and b must not
        // appear in the server log.
        grid(screen).getChildAt(2).findViewById(R.id.tv_delete).performClick();
        assertEquals(3, cells(screen));

        screen.findViewById(R.id.lin_toAdd).performClick();
        await(screen::isFinishing);
        assertEquals("advice-1", line("feedback token: (.*)"));
        assertEquals("闪退了", line("feedback content: (.*)"));
        // saved reads the file the server stored for a picture, so its content must match what
        // picture wrote.
        assertEquals("a", saved(a));
        assertEquals("c", saved(c));
        assertFalse(console.toString().contains(b.getName()));
    }

    @Test
    public void feedbackChecksShowTheirMessages() throws Exception {
        AdviceActivity screen = open(R.id.tv_advice, AdviceActivity.class);
        // Without text the screen refuses first. With text but no picture, it refuses with the
        // picture message.
        click(screen, R.id.lin_toAdd, "问题描述为空，请先填写文字再提交反馈");
        click(text(screen, R.id.ed_feedback, "text"), R.id.lin_toAdd, "反馈问题，必须添加图片哦！");

        File a = picture("a");
        screen.findViewById(R.id.img_addPic).performClick();
        // A cancelled pick adds nothing, so the following submit still opens no dialog and sends
        // nothing.
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.findViewById(R.id.lin_toAdd).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        pick(screen, a, picture("b"));
        grid(screen).getChildAt(0).performClick();
        // Picking a again keeps 3 cells and shows the duplicate toast.
        assertEquals(3, pick(screen, a));
        assertEquals("选择有重复，请选择未选过的图片", ShadowToast.getTextOfLatestToast());

        grid(screen).getChildAt(0).performClick();
        // Five pictures plus the add cell give 6. Index 4 holds the fourth picture, d, whose part
        // name "pic4" follows its list index.
        assertEquals(6, pick(screen, picture("c"), picture("d"), picture("e")));
        assertEquals("pic4", screen.totalImageList.get(4).getName());
        grid(screen).getChildAt(0).performClick();
        // A sixth pick is refused with the five-picture limit toast.
        assertEquals("最多选择五张，如需更改，请先删减图片", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks the started class and the bean extra, then builds the screen from that very intent,
     * so the screen sees exactly what the launcher sent.
     */
    private <T extends Activity> T open(int viewId, Class<T> screen) {
        launcher.findViewById(viewId).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getSerializableExtra("bean"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Only code 21 is accepted. The screen's result intent is passed on just as the framework
     * would pass it.
     */
    private void returnToLauncher(Activity screen) {
        assertEquals(21, shadowOf(screen).getResultCode());
        shadowOf(launcher).receiveResult(screen.getIntent(), 21, shadowOf(screen).getResultIntent());
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
    }

    private static <T extends Activity> T text(T screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        return screen;
    }

    private static void click(Activity screen, int id, String toast) {
        screen.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void clickOffline(Activity screen, int id) throws Exception {
        String url = CommonRequest.BASE_URL;
        // Nothing is expected to listen on this port, so the click's request fails.
        CommonRequest.BASE_URL = "http://localhost:1/";
        screen.findViewById(id).performClick();
        // Restoring right after the click works because post reads BASE_URL while building the
        // call, before performClick returns.
        CommonRequest.BASE_URL = url;
        await(() -> screen.getString(R.string.connect_php).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static BindPhoneActivity bind(String phone) throws Exception {
        BindPhoneActivity screen = text(Robolectric.buildActivity(BindPhoneActivity.class).setup().get(), R.id.ed_phone, phone);
        // Clearing the log makes line find this run's SMS code rather than an earlier one sent to
        // the same phone.
        console.setLength(0);
        screen.findViewById(R.id.bt_getCode).performClick();
        text(screen, R.id.ed_code, line("SMS to " + phone + ": code (\\d+)")).findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    private static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.recycle_pic);
    }

    /**
     * Builds the multi-select ClipData result that the picker returns and answers the picker
     * intent that the last click started. At least one file is required, because files[0] is read.
     */
    private static int pick(Activity screen, File... files) {
        ClipData clipData = ClipData.newRawUri(null, Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clipData.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clipData);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        return cells(screen);
    }

    private static int cells(Activity screen) {
        // Idling applies pending adapter updates and layout. The assertion then makes sure every
        // item is a laid-out child, so getChildAt(i) matches adapter position i.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grid(screen).getAdapter().getItemCount(), grid(screen).getChildCount());
        return grid(screen).getChildCount();
    }

    /**
     * Temp names are unique, which lets saved find the server's log line for one picture.
     */
    private static File picture(String content) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    private static String saved(File picture) throws Exception {
        // Matches a log line whose path ends in "-" plus the picture's file name, then returns
        // that stored file's content.
        return new String(Files.readAllBytes(Paths.get(line(".* saved to (.*-" + picture.getName() + ")"))));
    }

    private static void signIn(String token) throws Exception {
        if (server == null) {
            // Runs Server.java as a single-file source program on the same Java installation as
            // the tests.
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8", "stubs/server/Server.java", "0").start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
            // A daemon thread copies every server output line into console, and it does not keep
            // the JVM alive.
            Thread thread = new Thread(() -> reader.lines().forEach(line -> console.append(line).append('\n')));
            thread.setDaemon(true);
            thread.start();
            // Blocks until the server prints its base URL, captured with its trailing "/" as
            // Retrofit needs.
            CommonRequest.BASE_URL = line("listening on (\\S+/),");
        }
        // commit writes synchronously, so the token is stored before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes of 20 ms give the ten-second limit. Each pass idles the main looper so that
        // posted network callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition still fails after the last pass, the test fails here.
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the first console line matching regex; returns its group 1. */
    private static String line(String regex) throws InterruptedException {
        // With MULTILINE, ^ anchors at the start of each log line. The one matcher is reset onto
        // the growing buffer on each pass.
        Matcher matcher = Pattern.compile("^" + regex, Pattern.MULTILINE).matcher("");
        // find scans from the buffer's start on each pass, so the earliest matching line wins.
        await(() -> matcher.reset(console).find());
        return matcher.group(1);
    }
}
