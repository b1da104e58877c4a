package com.dranovan.zhxydywxoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranovan.zhxydywx.AppRun;

import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** App 2's jobs, each from the module page that reaches it, app 2 started as app 1 starts it. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** Waits for the dialog that says the form went through, and confirms it. */
	private static void confirmed(final String message) {
		// Polls until the latest alert dialog is showing with exactly this message. String.valueOf
		// turns a missing message into text, so the equals check cannot throw.
		AppRun.waitFor("dialog " + message, 10, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		// Clicking the positive button and then idling runs the form's reaction on the main
		// looper, so callers can assert isFinishing right after this returns.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Taps the footer button the page bound (js://showfootbutton). */
	private static void tapFooter(final ClientPage p, int index) {
		// The adapter stays null until a showfootbutton link has been followed. Waiting for both
		// the adapter and a visible grid keeps the click below from hitting nothing.
		AppRun.waitFor("the footer", 5, () -> p.bottomadapter != null && p.gv_bottom.getVisibility() == View.VISIBLE);
		// Builds the item view for the index straight from the adapter, with no recycled view, and
		// clicks its operation layout rather than looking for a laid-out grid child.
		p.bottomadapter.getView(index, null, p.gv_bottom).findViewById(R.id.item_bottom_operation_layout).performClick();
		AppRun.idle();
	}

	/** Adds a photo to the form: its attachment button, "拍照", and what the camera app writes. */
	private static void photo(Activity f) throws Exception {
		// Marks external storage as mounted before the attachment button is pressed, so the camera
		// path is offered.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		f.findViewById(R.id.btnAddAttachment).performClick();
		// Item 0 of the attachment choice list is the camera entry named in the comment above.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent shot = shadowOf(f).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// Plays the camera app: the picture bytes go to the file whose URI the form put in
		// EXTRA_OUTPUT.
		FileOutputStream o = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		o.write(Oa.picture());
		o.close();
		// The result carries no data intent, so the form has to read the photo from the file
		// written above. The two asserts then check that the preview is visible and holds a
		// drawable.
		shadowOf(f).receiveResult(shot, Activity.RESULT_OK, null);
		assertTrue(f.findViewById(R.id.iv_photo).isShown());
		assertTrue(((android.widget.ImageView) f.findViewById(R.id.iv_photo)).getDrawable() != null);
	}

	/** The user is back on the shell after a form closed: the page it now shows (the form's result page). */
	private static String back(ClientPage p) throws Exception {
		// Oa.resume brings the shell back after the form finishes, and Oa.page reads what it now
		// shows.
		Oa.resume(p);
		return Oa.page(p);
	}

	/** The module page as the server serves it to the user of the token the shell holds. */
	private static String served(ClientPage p, String module) throws Exception {
		// Fetches the module page directly with the shell's access token, without loading it into
		// the WebView.
		return Oa.http(Oa.OA + module + "?access_token=" + p.strAccessToken, null);
	}

	@Test
	public void j02ModulePageDrivesTheShellChrome() throws Exception {
		// Opens the shell as teacher1 on the repair list module. The same call starts most tests
		// below.
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		String html = Oa.page(p);
		String foot = "js://showfootbutton/1/" + enc("我要报修") + "/" + enc("android.sendbaoxiu") + "/0";
		// Passing html as the message prints the whole page when the title or footer link is
		// missing.
		assertTrue(html, html.contains("js://showtoptitle/" + enc("我的报修")) && html.contains(foot));
		// The links are followed in the order the page emits them: title first, then the footer
		// binding, then the close-loading call that hides the bar.
		Oa.follow(p, "js://showtoptitle/" + enc("我的报修"));
		Oa.follow(p, foot);
		Oa.follow(p, "js://closeloading");
		// The title comes from the showtoptitle link, and the loading bar is gone only after
		// closeloading.
		AppRun.waitFor("title", 5, () -> "我的报修".equals(p.txt_title.getText().toString()) && !p.loadingBar.isShowing());
		tapFooter(p, 0);
		// Footer item 0 carries the android.sendbaoxiu action, and tapping it must start the
		// repair form.
		assertEquals(ClientPage_Wybx.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void j15ReportsARepairFromTheFooterButton() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		Oa.follow(p, "js://showfootbutton/1/" + enc("我要报修") + "/" + enc("android.sendbaoxiu") + "/0");
		tapFooter(p, 0);
		final ClientPage_Wybx f = (ClientPage_Wybx) Oa.next(p);
		final Spinner dept = (Spinner) f.findViewById(R.id.spinnerBxbm), dev = (Spinner) f.findViewById(R.id.spinnerSbmc2);
		AppRun.waitFor("the lists", 10, () -> dept.getCount() > 0 && dev.getCount() > 0);
		// The contact number is prefilled for teacher1 before the user types anything.
		assertEquals("13800000001", ((EditText) f.findViewById(R.id.lxdh_edit)).getText().toString());
		f.findViewById(R.id.btn_Submit).performClick();
		// An empty title is refused with a toast, before any confirmation dialog appears.
		assertEquals("请输入报修主题！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.bxzt_edit)).setText("投影仪不亮");
		((EditText) f.findViewById(R.id.bzxx_edit)).setText("三楼教室");
		f.findViewById(R.id.btn_Submit).performClick();
		confirmed("报修提交成功！");
		assertTrue(f.isFinishing());
		// The shell page shown after returning must list the new repair by its title.
		assertTrue(back(p).contains("投影仪不亮"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void j15KeepsTheListsItHasWhenTheServerRefusesThem() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		// Calls the page's JavaScript interface method directly instead of going through a footer
		// button.
		Oa.js(p, "sendBaoXiu");
		ClientPage_Wybx f = (ClientPage_Wybx) Oa.next(p);
		final Spinner dept = (Spinner) f.findViewById(R.id.spinnerBxbm), dev = (Spinner) f.findViewById(R.id.spinnerSbmc2);
		AppRun.waitFor("the lists", 10, () -> dept.getCount() > 0 && dev.getCount() > 0);
		// The first form is closed, so the lists it loaded are already held by the app when the
		// second form opens.
		f.findViewById(R.id.btn_back).performClick();
		// the session runs out on the server a moment later (the lists are stamped to the second)
		Thread.sleep(1100);
		// Reaches the stub backend's Store singleton by reflection through the system class
		// loader, calling its static get.
		Object st = ClassLoader.getSystemClassLoader().loadClass("stubs.backend.Store").getMethod("get").invoke(null);
		java.lang.reflect.Field tokens = st.getClass().getDeclaredField("tokens");
		tokens.setAccessible(true);
		((java.util.Map<String, long[]>) tokens.get(st)).get(p.strAccessToken)[1] = 0;
		// Reopens the form with the same token. The spinners must still fill, now from the lists
		// obtained earlier.
		Oa.js(p, "sendBaoXiu");
		f = (ClientPage_Wybx) Oa.next(p);
		final Spinner dept2 = (Spinner) f.findViewById(R.id.spinnerBxbm), dev2 = (Spinner) f.findViewById(R.id.spinnerSbmc2);
		AppRun.waitFor("the lists kept", 10, () -> dept2.getCount() > 0 && dev2.getCount() > 0);
	}

	/**
	 * Runs in native graphics mode, the mode in which photo() checks for a decoded drawable on the
	 * preview.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j17SubmitsAnOtherApplication() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "其他申请", "oaOtherApplication/select");
		// The served page must carry the encoded android.sendqtsq action before its footer link is
		// followed.
		assertTrue(Oa.page(p).contains(enc("android.sendqtsq")));
		Oa.follow(p, "js://showfootbutton/1/" + enc("我要申请") + "/" + enc("android.sendqtsq") + "/0");
		tapFooter(p, 0);
		ClientPage_Wysq f = (ClientPage_Wysq) Oa.next(p);
		f.findViewById(R.id.btn_Submit).performClick();
		// A missing title is refused with a toast first. The reason and the photo are then
		// supplied before the real submit.
		assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.bt_edit)).setText("借用会议室");
		((EditText) f.findViewById(R.id.sqyy_edit)).setText("家长会");
		photo(f);
		f.findViewById(R.id.btn_Submit).performClick();
		confirmed("提交成功！");
		assertTrue(f.isFinishing());
		assertTrue(back(p).contains("借用会议室"));
	}

	@Test
	public void j16EditsARepairFromTheList() throws Exception {
		AppRun.backend();
		// the device is of the second equipment type, so the form has to select that type for it
		Oa.http(Oa.OA + "oaEquipmentRepair/save", "access_token=" + Oa.token("teacher2") + "&reportDepart=D2&reportType=0&reportDeviceId=502"
				+ "&reportMobile=13800000004&reportTitle=" + enc("投影仪不亮") + "&reportContent=" + enc("一(1)班"));
		// The repair saved above, by teacher2 for device 502, is on the server before this page
		// opens, so the list shows it with an edit link.
		ClientPage p = Oa.open("teacher2", "1", 2010, "我的报修", "oaEquipmentRepair/allSelect");
		String html = Oa.page(p);
		// A lazy match takes the first goToBxEdit id that follows the repair's title on the page.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("投影仪不亮.*?android\\.goToBxEdit\\('(\\d+)'\\)").matcher(html);
		assertTrue(html, m.find());
		Oa.js(p, "goToBxEdit", m.group(1));
		final ClientPage_Xgbx f = (ClientPage_Xgbx) Oa.next(p);
		final EditText title = (EditText) f.findViewById(R.id.bxzt_edit);
		// The form fills the title asynchronously, so the test waits for it before asserting and
		// editing.
		AppRun.waitFor("the repair", 10, () -> title.getText().length() > 0);
		assertEquals("投影仪不亮", title.getText().toString());
		title.setText("投影仪闪烁");
		f.findViewById(R.id.btn_Submit).performClick();
		confirmed("报修修改成功！");
		html = back(p);
		// The edited title replaces the old one, so the old title must no longer appear on the
		// list.
		assertTrue(html.contains("投影仪闪烁") && !html.contains("投影仪不亮"));
		String saved = Oa.http(Oa.OA + "oaEquipmentRepair/get/" + m.group(1) + "?access_token=" + Oa.token("teacher2"), null);
		// Reads the record back from the server: device 502 must survive the edit, which holds
		// only if the form selected that device under its type.
		assertTrue(saved, saved.contains("\"reportDeviceId\":\"502\""));
	}

	@Test
	public void j19ExpiredLoginAsksApp1ToSignInAgain() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		// With an unknown token the server answers with a page holding the relogin link, which is
		// then followed in the shell.
		String expired = Oa.http(Oa.OA + "oaEquipmentRepair/allSelect?access_token=expired", null);
		assertTrue(expired.contains("js://relogin/x"));
		Oa.follow(p, "js://relogin/x");
		AppRun.waitFor("the page to close", 5, () -> p.isFinishing());
		// Takes the most recent broadcast the application sent; it must ask app 1 to sign in
		// again.
		Intent b = shadowOf(p.getApplication()).getBroadcastIntents().get(shadowOf(p.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("com.dranovan.zhxydywx.service.ReLoginBroadCast", b.getAction());
		assertEquals("relogin", b.getStringExtra("type"));
		assertEquals("会话超时，请重新打开应用。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j19LogoutInApp1ClosesEveryScreen() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的报修", "oaEquipmentRepair/allSelect");
		Oa.js(p, "sendBaoXiu");
		Activity f = Oa.next(p);
		// A broadcast of type loginout reaches the running screens. Both the shell and the open
		// form must finish.
		p.sendBroadcast(new Intent("com.dranovan.SuzhouOA.service.ReLoginBroadCast").putExtra("type", "loginout"));
		AppRun.idle();
		assertTrue(p.isFinishing() && f.isFinishing());
	}

	@Test
	public void j01WrongTokenFailsTheHandOff() throws Exception {
		AppRun.backend();
		// Starts the shell straight from app 1's intent with a token the server rejects. The shell
		// then closes itself.
		ClientPage p = (ClientPage) AppRun.start(Oa.fromApp1("teacher1", "bad-token", "1", 2001, "我的报修", Oa.OA + "oaEquipmentRepair/allSelect"));
		AppRun.waitFor("the page to close", 10, () -> p.isFinishing());
		assertEquals("会话超时，已重新登录。", ShadowToast.getTextOfLatestToast());
		// The first broadcast sent is the relogin request, checked after the toast.
		Intent b = shadowOf(p.getApplication()).getBroadcastIntents().get(0);
		assertEquals("relogin", b.getStringExtra("type"));
	}

	@Test
	public void j18PaysAnOrderThroughApp1() throws Exception {
		AppRun.backend();
		// app 1's "my orders" (ClientMyMainFragment) opens its order list in app 2 through MainAppType2Click.openAppUrl
		String list = "http://203.0.113.10:9001/zhxy-order/cloud/order/app/list.jhtml?idenId=2003";
		// parent1 with type 5 and no title; the target is the order list rather than an OA module.
		Intent i = Oa.fromApp1("parent1", Oa.token("parent1"), "5", 2003, "", list);
		// Without the password extra, the hand-off has to rely on the token alone.
		i.removeExtra("password");
		ClientPage p = (ClientPage) Oa.start(i);
		AppRun.waitFor("the order list", 10, () -> shadowOf(p.wv_web).getLastLoadedUrl() != null);
		String loaded = shadowOf(p.wv_web).getLastLoadedUrl();
		// The list URL already has a query, so the token is appended after an ampersand.
		assertTrue(loaded, loaded.startsWith(list + "&access_token="));
		// the fixed address is this machine's order server (stubs); read the page by a host name that points here
		String html = Oa.http(loaded.replace("203.0.113.10", "www.edu.example"), null);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(zhxyjs://[^\"]+)\"").matcher(html);
		assertTrue(html, m.find());
		Oa.follow(p, m.group(1));
		Intent pay = shadowOf(p).getNextStartedActivity();
		// Following it starts app 1's pay screen with ACTION_SEND and the order's subject, fee and
		// trade number.
		assertEquals("com.dranovan.zhxydywx.PayActivity", pay.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, pay.getAction());
		assertEquals("校服费", pay.getStringExtra("subject"));
		assertEquals("120.00", pay.getStringExtra("total_fee"));
		assertEquals("FEE2026-UNIFORM-2003", pay.getStringExtra("out_trade_no"));
		// Only the length of the signature is checked, not its value.
		assertEquals(32, pay.getStringExtra("sign").length());
	}

	@Test
	public void j08PlaysAVideoAndDownloadsAFileOfAPage() throws Exception {
		AppRun.backend();
		String t = Oa.token("teacher2");
		// A four-byte video and a document are uploaded as teacher2, each with a title, so two
		// pages list them.
		Oa.upload(Oa.OA + "video/index?access_token=" + t, "class.mp4", new byte[] {0, 0, 0, 24}, "title", "公开课");
		Oa.upload(Oa.OA + "oaNoticeReceiver/select?access_token=" + t, "plan.doc", "plan".getBytes("UTF-8"), "title", "教学计划");
		ClientPage p = Oa.open("teacher2", "1", 2010, "我的视频", "video/index");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("公开课.*?href=\"(http://[^\"]+\\.mp4)\"").matcher(Oa.page(p));
		assertTrue(m.find());
		Oa.follow(p, m.group(1));
		Intent i = shadowOf(p).getNextStartedActivity();
		// Following an http link to an .mp4 starts a viewer for that same URL with the video/mp4
		// type.
		assertEquals("video/mp4", i.getType());
		assertEquals(m.group(1), i.getDataString());
		// The notice page is fetched with served(), so the shell stays on the video page.
		m = java.util.regex.Pattern.compile("教学计划.*?href=\"download:([^\"]+)\"").matcher(served(p, "oaNoticeReceiver/select"));
		assertTrue(m.find());
		Oa.follow(p, "download:" + m.group(1));
		// The download: prefix is dropped, and the remaining URL goes to the started activity as
		// its data.
		assertEquals(m.group(1), shadowOf(p).getNextStartedActivity().getDataString());
		// Fetching that URL returns the uploaded document's bytes.
		assertEquals("plan", Oa.http(m.group(1), null));
	}

	@Test
	public void j05ShowsThePhotosOfAnAlbum() throws Exception {
		AppRun.backend();
		// One picture uploaded into the album named in the same call gives the album page a
		// showphotos link.
		Oa.upload(Oa.OA + "psPersonPhoto/save?access_token=" + Oa.token("teacher2"), "a.png", Oa.picture(), "descriptions", "运动会", "psPersonAlbumDomain.name", "运动会");
		ClientPage p = Oa.open("teacher2", "1", 2010, "我的相册", "album/select");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"(js://showphotos/[^\"]+)\"").matcher(Oa.page(p));
		assertTrue(m.find());
		Oa.follow(p, m.group(1));
		Activity g = Oa.next(p);
		// The link opens the image pager, titled with the album name and showing photo 1 of 1.
		assertTrue(g instanceof ImagePagerActivity);
		assertEquals("运动会", ((TextView) g.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(AppRun.screenText(g), ((TextView) g.findViewById(R.id.tv_indicator)).getText().toString().startsWith("1/1"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void j06SavesAndSharesAnAlbumPhoto() throws Exception {
		AppRun.backend();
		// The photo has an empty description, and it goes to teacher3's album.
		Oa.upload(Oa.OA + "psPersonPhoto/save?access_token=" + Oa.token("teacher3"), "b.png", Oa.picture(), "descriptions", "", "psPersonAlbumDomain.name", "春游");
		ClientPage p = Oa.open("teacher3", "1", 2011, "我的相册", "album/select");
		String html = Oa.page(p);
		java.util.regex.Matcher save = java.util.regex.Pattern.compile("href=\"(js://saveimage/[^\"]+)\"").matcher(html);
		java.util.regex.Matcher share = java.util.regex.Pattern.compile("href=\"(js://shareimage/[^\"]+)\"").matcher(html);
		assertTrue(html, save.find() && share.find());
		Oa.follow(p, save.group(1));
		// Saving runs off the main thread, so the test waits for any toast before checking its
		// text.
		AppRun.waitFor("saved", 10, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已成功保存到本地相册下！", ShadowToast.getTextOfLatestToast());
		Oa.follow(p, share.group(1));
		final Intent[] sent = new Intent[1];
		// The assignment inside the lambda keeps the started intent, which is then checked outside
		// it.
		AppRun.waitFor("shared", 10, () -> (sent[0] = shadowOf(p).getNextStartedActivity()) != null);
		assertEquals("com.dranovan.zhxydywx.ShareActivity", sent[0].getComponent().getClassName());
		String img = new org.json.JSONObject(sent[0].getStringExtra(Intent.EXTRA_TEXT)).getString("images");
		// The images path, after its first five characters are dropped, must name a file exactly
		// as long as the uploaded picture.
		assertTrue(img, new java.io.File(img.substring(5)).length() == Oa.picture().length);
	}

	@Test
	public void j09CameraLinkOpensThePlayerWhichSaysNoPlatform() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "开放课堂", "videomonitor/select");
		// Matches the first link starting with one of the four player prefixes.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("href=\"((?:gt|zte|crearo|qxhl)[^\"]+)\"").matcher(Oa.page(p));
		assertTrue(m.find());
		// The href is HTML-escaped, so its entity ampersands are turned back into plain ones
		// before the link is followed.
		Oa.follow(p, m.group(1).replace("&amp;", "&"));
		Activity v = Oa.next(p);
		assertTrue(v instanceof GTPlayerActivity);
		// The player opens and then shows its error layout, with the load-failed text on screen.
		AppRun.waitFor("the player's answer", 10, () -> v.findViewById(R.id.rlyt_error).getVisibility() == View.VISIBLE);
		assertTrue(AppRun.screenText(v).contains("视频加载失败"));
	}

	@Test
	public void j07PlaysAVoiceNoteOfAHomework() throws Exception {
		AppRun.backend();
		// The uploaded file starts with the AMR header, and the field names are sent as the server
		// expects them, titile included.
		Oa.upload(Oa.OA + "assignment/save?access_token=" + Oa.token("teacher1"), "voice.amr", "#!AMR\n".getBytes("UTF-8"), "titile", "听写",
				"publishIdenName", "3002", "assiReceiverType", "0", "courseName", "语文", "assiContent", "听录音");
		// parent2 opens the homework list, where the teacher's homework shows a playsound link.
		ClientPage p = Oa.open("parent2", "5", 2004, "布置作业", "assignment/doGetAssignmentList");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("听写.*?href=\"(js://playsound/[^\"]+)\"").matcher(Oa.page(p));
		assertTrue(m.find());
		Oa.follow(p, m.group(1));
		// Following that link shows the record player dialog inside the shell, with no new
		// activity.
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(d instanceof com.dranovan.zhxydywxoa.view.PlayRecordDialog && d.isShowing());
	}

	@Test
	public void j03PicksRecipientsForAPage() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "通知公告", "oaNoticeReceiver/select");
		// The link asks for person selection, and Oa.pick completes it. The done button then reads
		// 完成(2).
		assertTrue(Oa.page(p).contains("js://gotoselectperson/0/0;1/1"));
		Oa.follow(p, "js://gotoselectperson/0/0;1/1");
		assertEquals("完成(2)", Oa.pick(p));
		String js = shadowOf(p.wv_web).getLastLoadedUrl();
		// The result goes back into the page as a SetPersonID call that carries both ids.
		assertTrue(js, js.startsWith("javascript:SetPersonID('") && js.contains("2011") && js.contains("2001"));
	}

	@Test
	public void j11AssignsHomework() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "布置作业", "assignment/doGetAssignmentList");
		assertTrue(Oa.page(p).contains(enc("android.sendhomework")));
		Oa.follow(p, "js://showfootbutton/1/" + enc("发作业") + "/" + enc("android.sendhomework") + "/0");
		tapFooter(p, 0);
		final ClientPage_Fszy f = (ClientPage_Fszy) Oa.next(p);
		final Spinner type = (Spinner) f.findViewById(R.id.spinnerType);
		// The type spinner fills from the server, so it is awaited before the form is filled.
		AppRun.waitFor("the course lists", 10, () -> type.getCount() > 0);
		((EditText) f.findViewById(R.id.txtTitle)).setText("背诵古诗");
		((EditText) f.findViewById(R.id.txtContent)).setText("静夜思");
		f.findViewById(R.id.btnSelRecver).performClick();
		// Recipients are picked and a photo attached before sending, so the saved homework has
		// both.
		Oa.pick(f);
		photo(f);
		f.findViewById(R.id.btnSend).performClick();
		confirmed("提交成功！");
		String html = back(p);
		assertTrue(html.contains("背诵古诗"));
		// The homework must also reach parent1's list on the server.
		assertTrue(Oa.http(Oa.OA + "assignment/doGetAssignmentList?access_token=" + Oa.token("parent1"), null).contains("背诵古诗"));
		// 修改: the form loads the homework; the edit saves and keeps its recipients
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("背诵古诗.*?android\\.goToAssignmentEdit\\('(\\d+)'\\)").matcher(html);
		assertTrue(html, m.find());
		// Opens the same form in edit mode for the id found on the shell page.
		Oa.js(p, "goToAssignmentEdit", m.group(1));
		final ClientPage_Fszy e = (ClientPage_Fszy) Oa.next(p);
		final EditText title = (EditText) e.findViewById(R.id.txtTitle);
		// The edit form loads the saved homework, so the title must equal the original before it
		// is changed.
		AppRun.waitFor("the homework", 10, () -> "背诵古诗".equals(title.getText().toString()));
		title.setText("默写古诗");
		e.findViewById(R.id.btnSend).performClick();
		confirmed("提交成功！");
		html = back(p);
		assertTrue(html, html.contains("默写古诗") && !html.contains("背诵古诗"));
		// The edit keeps the recipients, so parent1 sees the new title.
		assertTrue(Oa.http(Oa.OA + "assignment/doGetAssignmentList?access_token=" + Oa.token("parent1"), null).contains("默写古诗"));
	}

	@Test
	public void j11KeepsThePhotoWhenTheRecorderIsClosedUnused() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "布置作业", "assignment/doGetAssignmentList");
		Oa.follow(p, "js://showfootbutton/1/" + enc("发作业") + "/" + enc("android.sendhomework") + "/0");
		tapFooter(p, 0);
		ClientPage_Fszy f = (ClientPage_Fszy) Oa.next(p);
		photo(f);
		// Tapping the preview starts a viewer whose imgpath extra is the photo file on disk.
		f.findViewById(R.id.iv_photo).performClick();
		java.io.File shot = new java.io.File(shadowOf(f).getNextStartedActivity().getStringExtra("imgpath"));
		f.findViewById(R.id.btnAddAttachment).performClick();
		// Item 1 of the attachment list opens the recorder dialog, which is dismissed without
		// recording.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		// Closing the recorder unused must leave the earlier photo file in place.
		assertTrue(shot.getPath(), shot.exists());
	}

	@Test
	public void j12WritesAReview() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的评语", "oaComment/select");
		assertTrue(Oa.page(p).contains(enc("android.sendcomment")));
		Oa.follow(p, "js://showfootbutton/1/" + enc("发评语") + "/" + enc("android.sendcomment") + "/0");
		tapFooter(p, 0);
		ClientPage_Fspy f = (ClientPage_Fspy) Oa.next(p);
		((EditText) f.findViewById(R.id.txtContent)).setText("上课认真");
		f.findViewById(R.id.btnSend).performClick();
		// Sending without recipients is refused with a toast. Picking them then lets the send go
		// through.
		assertEquals("请选择收件人！", ShadowToast.getTextOfLatestToast());
		f.findViewById(R.id.btnSelRecver).performClick();
		Oa.pick(f);
		f.findViewById(R.id.btnSend).performClick();
		confirmed("提交成功！");
		assertTrue(back(p).contains("上课认真"));
		// The review must also show on parent1's comment page on the server.
		assertTrue(Oa.http(Oa.OA + "oaComment/select?access_token=" + Oa.token("parent1"), null).contains("上课认真"));
	}

	@Test
	public void j13SendsAMail() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的邮箱", "oaEmailOwner/inbox");
		assertTrue(Oa.page(p).contains("android.goToMailSend()"));
		Oa.js(p, "goToMailSend");
		ClientPage_Fsyj f = (ClientPage_Fsyj) Oa.next(p);
		f.findViewById(R.id.btnSelRecver).performClick();
		// Picks recipients before filling the title and body. The sent mail must then reach
		// teacher3's inbox on the server.
		Oa.pick(f);
		((EditText) f.findViewById(R.id.txtMailTitle)).setText("教研会通知");
		((EditText) f.findViewById(R.id.txtMailBody)).setText("周三下午");
		f.findViewById(R.id.btnSend).performClick();
		confirmed("提交成功！");
		assertTrue(back(p).contains("教研会通知"));
		assertTrue(Oa.http(Oa.OA + "oaEmailOwner/inbox?access_token=" + Oa.token("teacher3"), null).contains("教研会通知"));
	}

	@Test
	public void j14RepliesToAMail() throws Exception {
		AppRun.backend();
		String t2 = Oa.token("teacher2");
		// teacher2 sends a mail to id 2001 with an .mp4 attachment, so teacher1's inbox lists it
		// with download and reply links.
		Oa.upload(Oa.OA + "oaEmail/doSend?access_token=" + t2, "clip.mp4", new byte[] {0, 0, 0, 24}, "recipientIds", "2001", "title", "借书", "content", "有空吗", "smsFlag", "0");
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的邮箱", "oaEmailOwner/inbox");
		String html = Oa.page(p);
		// a video attachment is a download as well: the browser gets its address
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("借书.*?href=\"download:([^\"]+\\.mp4)\"").matcher(html);
		assertTrue(html, m.find());
		Oa.follow(p, "download:" + m.group(1));
		assertEquals(m.group(1), shadowOf(p).getNextStartedActivity().getDataString());
		// The reply link carries the mail id and the reply mode, which go unchanged to
		// goToMailReply.
		m = java.util.regex.Pattern.compile("借书.*?android\\.goToMailReply\\('(\\d+)','reply'\\)").matcher(html);
		assertTrue(m.find());
		Oa.js(p, "goToMailReply", m.group(1), "reply");
		final ClientPage_Yjhf f = (ClientPage_Yjhf) Oa.next(p);
		final TextView to = (TextView) f.findViewById(R.id.txtRecver);
		// The reply form loads the original mail, and the recipient field fills once it arrives.
		AppRun.waitFor("the mail", 10, () -> to.getText().length() > 0);
		((EditText) f.findViewById(R.id.txtMailBody)).setText("好的");
		f.findViewById(R.id.btnSend).performClick();
		confirmed("提交成功！");
		String inbox = Oa.http(Oa.OA + "oaEmailOwner/inbox?access_token=" + t2, null);
		// The reply lands in teacher2's inbox, its subject being the original title with the 回复：
		// prefix.
		assertTrue(inbox, inbox.contains("回复：借书"));
	}

	@Test
	public void j20WelcomeOffersTheUpdateAndInstallsIt() throws Exception {
		AppRun.backend();
		// The launch screen checks for an update against the started backend and shows a dialog
		// titled with the new version.
		Activity w = AppRun.launch();
		AppRun.waitFor("the update dialog", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1.0", String.valueOf(shadowOf(d).getTitle()));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final Intent[] in = new Intent[1];
		// Accepting downloads the package, then starts the installer with the package-archive type
		// on a non-empty file.
		AppRun.waitFor("the installer", 10, () -> (in[0] = shadowOf(w).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", in[0].getType());
		assertTrue(new java.io.File(in[0].getData().getPath()).length() > 0);
	}

	@Test
	public void j04AttachesAFileToAPageForm() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "通知公告", "oaNoticeReceiver/select");
		assertTrue(Oa.page(p).contains("type=\"file\""));
		final android.net.Uri[][] got = new android.net.Uri[1][];
		// Calls the WebView's file chooser hook directly. The callback keeps the Uri array that
		// comes back.
		shadowOf(p.wv_web).getWebChromeClient().onShowFileChooser(p.wv_web, v -> got[0] = v, null);
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// The chooser hook opens ChoiceFileDialog as its own activity.
		Activity d = Oa.next(p);
		assertTrue(d instanceof com.dranovan.zhxydywxoa.view.ChoiceFileDialog);
		// the camera first, then the user changes their mind
		d.findViewById(R.id.alert_choicefile_camera).performClick();
		Activity camera = Oa.next(d);
		Intent shot = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// A cancelled camera shot finishes the camera screen and leaves the dialog open for
		// another choice.
		shadowOf(camera).receiveResult(shot, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		d.findViewById(R.id.alert_choicefile_file).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(ClientNewFileChoiceActivity.class.getName(), chooser.getComponent().getClassName());
		java.io.File f = new java.io.File(p.getExternalFilesDir(null), "教案.txt");
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		o.write("lesson".getBytes("UTF-8"));
		o.close();
		// The file picker reports the chosen path in the file_chooser extra.
		shadowOf(d).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("file_chooser", f.getPath()));
		assertTrue(d.isFinishing());
		// Robolectric does not pass one activity's result on to another, so the dialog's result
		// code and intent are handed to the shell by hand.
		shadowOf(p).receiveResult(new Intent(p, com.dranovan.zhxydywxoa.view.ChoiceFileDialog.class), shadowOf(d).getResultCode(),
				shadowOf(d).getResultIntent());
		assertNotNull(got[0]);
		// The page gets a file URI, and the file written with a Chinese name comes back as
		// jiao4an4.txt.
		assertTrue(got[0][0].toString(), got[0][0].toString().startsWith("file://") && got[0][0].toString().endsWith("/jiao4an4.txt"));
	}

	@Test
	public void j10UploadsPhotosToTheAlbum() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的相册", "album/select");
		// The album page carries the uploadphotos link, which opens the upload screen.
		assertTrue(Oa.page(p).contains("js://uploadphotos/0"));
		Oa.follow(p, "js://uploadphotos/0");
		Activity s = Oa.next(p);
		java.io.File f = new java.io.File(p.getExternalFilesDir(null), "p1.png");
		java.io.FileOutputStream o = new java.io.FileOutputStream(f);
		o.write(Oa.picture());
		o.close();
		android.widget.GridView grid = (android.widget.GridView) s.findViewById(R.id.gv_photos);
		// The first grid cell's button starts PictureChoiceActivity. Its result lists the chosen
		// paths under choiseimgs.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ibtn_photo).performClick();
		Intent choose = shadowOf(s).getNextStartedActivity();
		assertEquals(com.dranovan.zhxydywxoa.photos.PictureChoiceActivity.class.getName(), choose.getComponent().getClassName());
		java.util.ArrayList<String> pics = new java.util.ArrayList<String>();
		pics.add(f.getPath());
		shadowOf(s).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("choiseimgs", pics));
		((EditText) s.findViewById(R.id.edit_num)).setText("校园一角");
		s.findViewById(R.id.rlyt_send).performClick();
		// Uploading is asynchronous; up to 15 is allowed for the success toast.
		AppRun.waitFor("uploaded", 15, () -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(s.isFinishing());
		// After the upload finishes, the album on the shell page must count one photo.
		assertTrue(back(p).contains("我的相册（1张）"));
	}

	@Test
	public void j10OpensTheTappedPhotoOfTheUpload() throws Exception {
		ClientPage p = Oa.open("teacher1", "1", 2001, "我的相册", "album/select");
		Oa.follow(p, "js://uploadphotos/0");
		Activity s = Oa.next(p);
		java.util.ArrayList<String> pics = new java.util.ArrayList<String>();
		// Writes two pictures and returns both in one choice result.
		for (String n : new String[] { "p1.png", "p2.png" }) {
			java.io.File f = new java.io.File(p.getExternalFilesDir(null), n);
			FileOutputStream o = new FileOutputStream(f);
			o.write(Oa.picture());
			o.close();
			pics.add(f.getPath());
		}
		android.widget.GridView grid = (android.widget.GridView) s.findViewById(R.id.gv_photos);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ibtn_photo).performClick();
		shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("choiseimgs", pics));
		// Tapping the second photo's image opens the viewer at 2/2.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_photo).performClick();
		Activity v = Oa.next(s);
		assertEquals("2/2", ((TextView) v.findViewById(R.id.tv_title)).getText().toString());
		// the pages' loads end here, not in the next test
		final android.view.ViewGroup pager = (android.view.ViewGroup) v.findViewById(R.id.iv_pager);
		// Waits until no pager page shows its progress bar, so no image load is still running when
		// the next test starts.
		AppRun.waitFor("the photos loaded", 10, () -> {
			for (int k = 0; k < pager.getChildCount(); k++) {
				if (pager.getChildAt(k).findViewById(R.id.pbar_photo).getVisibility() == View.VISIBLE) return false;
			}
			return true;
		});
	}

	@Test
	public void j01HandOffSignsInWithTheIdentityApp1Passes() throws Exception {
		ClientPage p = Oa.open("admin1", "6", 2007, "通知公告", "oaNoticeReceiver/select");
		// The application object holds the parameters the hand-off stored for admin1.
		com.dranovan.zhxydywxoa.consts.DcAndroidContext c = (com.dranovan.zhxydywxoa.consts.DcAndroidContext) p.getApplication();
		assertEquals("6", c.getParam("type"));
		assertEquals("320102", c.getParam("areaCode"));
		// The module URL is loaded with the token stored by the hand-off.
		assertEquals(Oa.OA + "oaNoticeReceiver/select?access_token=" + c.getParam("access_token"), shadowOf(p.wv_web).getLastLoadedUrl());
	}

	@Test
	public void j01OtherSitesGetATemporaryLoginWithoutTheServer() throws Exception {
		AppRun.backend();
		// A URL outside the OA server gets the token from the hand-off appended as the first query
		// parameter.
		ClientPage p = (ClientPage) Oa.start(Oa.fromApp1("teacher1", "any", "1", 2001, "", "http://www.edu.example/news/list"));
		AppRun.waitFor("the page", 10, () -> shadowOf(p.wv_web).getLastLoadedUrl() != null);
		assertEquals("http://www.edu.example/news/list?access_token=any", shadowOf(p.wv_web).getLastLoadedUrl());
		// Such a hand-off stores type -100 instead of asking the server for the identity.
		assertEquals("-100", ((com.dranovan.zhxydywxoa.consts.DcAndroidContext) p.getApplication()).getParam("type"));
	}
}
