/*
 * Tests posting feedback from the feedback screen, and words with an optional picture from the
 * share screen, against the test server. Each post goes through send(), which fills the word box
 * and taps post. The outcome is read from the latest dialog text, from what the server stores
 * (feedback.txt and the uploads folder) and from whether the word box was cleared.
 */
package com.dalsalix.funny.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.datastore.FileIOHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FeedbackPostTest extends FunnyTestBase
{
	private static final String FEEDBACK = "希望多一些动图，段子也要每天更新";

	@Before
	public void setUpUser()
	{
		// Feedback lines must start with this device id.
		setDeviceId("device-1");
	}

	private static void send(Activity activity, String sWord)
	{
		((EditText) activity.findViewById(R.id.upload_word)).setText(sWord);
		activity.findViewById(R.id.post_button).performClick();
	}

	private static String word(Activity activity)
	{
		return ((EditText) activity.findViewById(R.id.upload_word)).getText().toString();
	}

	@Test
	public void feedbackOverFifteenCharactersIsSentWithTheUserAndThanked() throws Exception
	{
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		send(feedback, FEEDBACK);
		idleUntil(() -> feedback.getString(R.string.upload_feed_success).equals(dialogText()));
		// The server stores a tab-separated line of device id, an empty field and the text, and
		// the word box is cleared after success.
		assertEquals("device-1\t\t" + FEEDBACK + "\n", serverFile("feedback.txt"));
		assertEquals("", word(feedback));

		// 发送中离开页面：不再提示
		Dialog thanked = ShadowDialog.getLatestDialog();
		// A second screen posts and finishes at once. The server still gets a second line, but no
		// new dialog may appear.
		FeedbackActivity left = launch(FeedbackActivity.class, new Intent());
		send(left, FEEDBACK);
		left.finish();
		idleUntil(() -> serverFile("feedback.txt").split("\n").length == 2);
		// The extra half second gives a late dialog time to show before the check.
		idleFor(500);
		assertSame(thanked, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shortFeedbackIsPromptedAndAServerFailureIsBusy() throws Exception
	{
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		// Fifteen characters padded with spaces still get the prompt, so the length check counts
		// trimmed text and needs more than fifteen.
		send(feedback, "  一二三四五六七八九十一二三四五  ");
		assertEquals(feedback.getString(R.string.feedback_no_content_prompt), dialogText());

		mServer.stop();
		send(feedback, FEEDBACK);
		idleUntil(() -> feedback.getString(R.string.system_busy).equals(dialogText()));
		// After a failure the text stays in the box, so it can be sent again.
		assertEquals(FEEDBACK, word(feedback));
	}

	@Test
	public void aPickedPictureIsPreviewedAndPostedWithTheWords() throws Exception
	{
		File picture = new File(FileIOHelper.GetAbsFileName("gallery_test.png"));
		try (FileOutputStream fos = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		ShareActivity share = launch(ShareActivity.class, new Intent());
		share.findViewById(R.id.upload_image).performClick();
		Intent pick = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// Returns the pick result as a file URI, and the preview then shows the picture at its own
		// 64 px width.
		shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ImageView ivPreview = share.findViewById(R.id.upload_image);
		assertEquals(64, ((BitmapDrawable) ivPreview.getDrawable()).getBitmap().getWidth());

		send(share, "我家的猫");
		idleUntil(() -> share.getString(R.string.upload_image_success).equals(dialogText()));
		File[] aUploads = new File(mWorkDir, "uploads").listFiles();
		assertEquals(1, aUploads.length);
		// The server keeps exactly one upload, byte for byte the same as the picked file.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(aUploads[0].toPath()));
		assertEquals("", word(share));
		// After posting, the preview shows a 120 px wide image again.
		assertEquals(120, ((BitmapDrawable) ivPreview.getDrawable()).getBitmap().getWidth());

		// 发布后再发文字，不带上次的图片
		Dialog posted = ShadowDialog.getLatestDialog();
		send(share, "只有文字");
		// Waits for a new success dialog rather than the earlier one, then checks that no second
		// upload was stored.
		idleUntil(() -> posted != ShadowDialog.getLatestDialog() && share.getString(R.string.upload_image_success).equals(dialogText()));
		assertEquals(1, new File(mWorkDir, "uploads").list().length);
	}

	@Test
	public void aPostWithNothingIsPromptedWordsAloneArePostedAndAServerFailureIsBusy() throws Exception
	{
		ShareActivity share = launch(ShareActivity.class, new Intent());
		send(share, "   ");
		assertEquals(share.getString(R.string.share_no_content_prompt), dialogText());

		send(share, "只有文字");
		idleUntil(() -> share.getString(R.string.upload_image_success).equals(dialogText()));
		// Words alone are accepted and store no upload file.
		assertTrue(new File(mWorkDir, "uploads").list().length == 0);

		mServer.stop();
		send(share, "服务器坏了");
		// A stopped server shows the busy dialog for shares too.
		idleUntil(() -> share.getString(R.string.system_busy).equals(dialogText()));
	}
}
