package com.ixrivel.travel.account.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrivel.travel.App;
import com.ixrivel.travel.AppRunner;
import com.ixrivel.travel.CameraApp;
import com.ixrivel.travel.MainActivity;
import com.ixrivel.travel.R;
import com.ixrivel.travel.account.AccountSteps;
import com.ixrivel.travel.account.setting.city.ObtainCitiesParamsTask;
import com.ixrivel.travel.account.setting.city.SelectCityActivity;
import com.ixrivel.travel.server.BackendServer;
import com.ixrivel.travel.util.CacheUtil;
import com.ixrivel.travel.widget.PickPictureView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A new member changes nickname and city in the profile settings, sees them on the user
 * tab, logs out and back in; a password changed there is the one the login takes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppRunner.startServer();
    }

    @Test
    public void nicknameAndCityChangeShowOnTheUserTabAndOutlastLogout() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        String phone = AccountSteps.register(runner, server, "改名前" + System.nanoTime() % 10000, "secret88");
        // What the splash does: the cities a member may live in.
        new ObtainCitiesParamsTask().start();
        assertTrue(runner.waitFor(() -> CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_FROM_CITY_NEW) != null, 10000));

        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        settings.findViewById(R.id.nick_container).performClick();
        Activity nick = runner.follow(5000);
        String nickname = "改名后" + phone.substring(7);
        firstEditText(nick.getWindow().getDecorView()).setText(nickname);
        nick.findViewById(R.id.submit).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> nick.isFinishing(), 10000));
        runner.dropFinished();

        settings.findViewById(R.id.current_city_container).performClick();
        Activity city = runner.follow(5000);
        assertTrue(city instanceof SelectCityActivity);
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(city).contains("上海"), 10000));
        AccountSteps.withText(city, "上海").performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> city.isFinishing(), 10000));
        runner.dropFinished();
        assertTrue(AppRunner.visibleTexts(settings).contains("上海"));

        Activity main = runner.open(new Intent(AppRunner.app(), MainActivity.class)
                .putExtra("fragment", MainActivity.FRAGMENT_USER));
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(main).contains(nickname), 10000));
        // The number of the level line (Lv.1 再获得N经验值升至 Lv.2) reads on the header.
        TextView level = (TextView) main.findViewById(R.id.level);
        int number = level.getText().toString().indexOf("获得") + 2;
        assertTrue(AppRunner.contrast(AppRunner.colorAt(level, number), AppRunner.ground(main.findViewById(R.id.cover))) >= 3);

        Activity again = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        again.findViewById(R.id.logout).performClick();
        assertNull(App.SELF);
        runner.dropFinished();

        AccountSteps.login(runner, phone, "secret88");
        assertEquals(nickname, App.SELF.nickname);
        assertEquals("上海", App.SELF.getCity());
    }

    @Test
    public void aPasswordChangedInTheSettingsIsTheOneTheLoginTakes() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        String phone = AccountSteps.register(runner, server, "换密码" + System.nanoTime() % 10000, "secret88");
        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        settings.findViewById(R.id.change_pwd_container).performClick();
        Activity change = runner.follow(5000);
        assertTrue(AppRunner.shows(change, "修改密码", "保存"));
        ((EditText) change.findViewById(R.id.pwd)).setText("secret88");
        ((EditText) change.findViewById(R.id.input)).setText("newer99");
        ((EditText) change.findViewById(R.id.confirm)).setText("newer99");
        change.findViewById(R.id.save).performClick();
        assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> change.isFinishing(), 10000));
        runner.dropFinished();

        AccountSteps.logout(runner);
        AccountSteps.login(runner, phone, "newer99");
        assertEquals(phone, App.SELF.account);
    }

    /** Change avatar: the picker is hidden until the avatar row is tapped; its album entry asks for a picture. */
    @Test
    public void avatarRowOpensThePickerWhoseAlbumAsksForAPicture() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        View picker = settings.findViewById(R.id.pick);
        assertTrue(!picker.isShown() && !AppRunner.visibleTexts(settings).contains("取消"));

        settings.findViewById(R.id.avatar_container).performClick();
        assertTrue(runner.waitFor(() -> AppRunner.visibleTexts(settings).containsAll(Arrays.asList("拍照", "从相册选择", "取消")), 5000));
        AccountSteps.withText(settings, "从相册选择").performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        assertTrue(runner.waitFor(() -> !picker.isShown(), 5000));
    }

    /** The picker's 取消 lies whole on the screen, and a finger on it closes the picker. */
    @Test
    public void aFingerOnCancelClosesTheAvatarPicker() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        PickPictureView picker = (PickPictureView) settings.findViewById(R.id.pick);
        AppRunner.tap(settings.findViewById(R.id.avatar_container));
        runner.waitFor(() -> picker.isShown() && !picker.isPlay(), 5000);
        AppRunner.tap(settings.findViewById(R.id.cancel));
        assertTrue(runner.waitFor(() -> !picker.isShown(), 5000));
    }

    /** 拍照: a finger on it takes a picture with the camera, which is cropped and becomes the new avatar. */
    @Test
    public void aPictureTakenWithTheCameraBecomesTheAvatar() {
        aPictureBecomesTheAvatar(new AppRunner(), "拍照");
    }

    /** 从相册选择: a finger on it picks the phone's picture in the gallery, which is cropped and becomes the new avatar. */
    @Test
    public void aPicturePickedFromTheGalleryBecomesTheAvatar() {
        AppRunner runner = new AppRunner();
        aShotInTheGallery();
        aPictureBecomesTheAvatar(runner, "从相册选择");
    }

    /** 从相册选择 right after 拍照: the gallery hands over its picture that is there, not the shot the avatar's upload deleted. */
    @Test
    public void aPicturePickedRightAfterAShotBecomesTheAvatar() {
        AppRunner runner = new AppRunner();
        aShotInTheGallery();
        aPictureBecomesTheAvatar(runner, "拍照", "从相册选择");
    }

    /** The gallery holds a shot the phone's camera took before. */
    private static void aShotInTheGallery() {
        CameraApp.answer(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
                AppRunner.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues())));
    }

    /** A new member's finger on each avatar picker's entry in turn; the picture it gives back is cropped and becomes the avatar. */
    private static void aPictureBecomesTheAvatar(AppRunner runner, String... entries) {
        App.SELF = null;
        AccountSteps.register(runner, server, "换头像" + System.nanoTime() % 10000, "secret88");
        Activity settings = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        PickPictureView picker = (PickPictureView) settings.findViewById(R.id.pick);
        for (String entry : entries) {
            String before = App.SELF.avatarUrl;
            AppRunner.tap(settings.findViewById(R.id.avatar_container));
            runner.waitFor(() -> picker.isShown() && !picker.isPlay(), 5000);
            AppRunner.tap(AccountSteps.withText(settings, entry));
            runner.follow(5000);   // the picture, taken or picked
            runner.follow(5000);   // cropped
            assertTrue(AccountSteps.lastToast(), runner.waitFor(() -> App.SELF.hasAvatar() && !App.SELF.avatarUrl.equals(before)
                    && !settings.findViewById(R.id.avatar_tip).isShown(), 10000));
            runner.awaitRequests(10000);   // the upload's answer handled: its files deleted
        }
    }

    /** 昵称, 常住地, 生日 and the other rows take a finger. */
    @Test
    public void theSettingsRowsTakeAFinger() {
        AppRunner runner = new AppRunner();
        App.SELF = null;
        AccountSteps.login(runner, "xiaoming@example.com", "123456");
        Activity s = runner.open(new Intent(AppRunner.app(), UserSettingActivity.class));
        assertTrue(AppRunner.fingerSized(s.findViewById(R.id.nick_container), s.findViewById(R.id.current_city_container), s.findViewById(R.id.birthday_container),
                s.findViewById(R.id.gender_container), s.findViewById(R.id.user_description_container), s.findViewById(R.id.travel_preference_container),
                s.findViewById(R.id.phone_container), s.findViewById(R.id.email_container), s.findViewById(R.id.change_pwd_container)));
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
