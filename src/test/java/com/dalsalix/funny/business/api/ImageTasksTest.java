/*
 * Runs the head, profile and detail image tasks against files from the test server and checks the
 * size of each view's bitmap and of the saved detail PNG. It then stops the server and runs the
 * tasks again, so the second run can succeed only from the files saved by the first. A second test
 * checks that a missing image leaves every view empty and keeps no detail file.
 */
package com.dalsalix.funny.business.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ImageTasksTest extends FunnyTestBase
{
	private static ImageView[] runTasks(String sHeadUrl, String sPictureUrl) throws Exception
	{
		ImageView[] aViews = { new ImageView(RuntimeEnvironment.getApplication()), new ImageView(RuntimeEnvironment.getApplication()),
				new ImageView(RuntimeEnvironment.getApplication()) };
		// Each task starts on the AsyncTask executor; get() waits for its background work, and the
		// idle() that follows runs the onPostExecute steps that set the drawables.
		AsyncTask<?, ?, ?>[] aTasks = {
				new GetHeadImageTask(sHeadUrl, "head_" + GlobalDataHelper.getLocalImageFileName(sHeadUrl), aViews[0], true, 0.5f).execute(0),
				new GetProfileImageTask(sPictureUrl, "profile_" + GlobalDataHelper.getLocalImageFileName(sPictureUrl), aViews[1], true, 20, 10).execute(0),
				new GetDetailImageTask(sPictureUrl, "detail_" + GlobalDataHelper.getLocalImageFileName(sPictureUrl), aViews[2], true, 30, 15).execute(0) };
		for (AsyncTask<?, ?, ?> task : aTasks) task.get();
		idle();
		return aViews;
	}

	private static int width(ImageView iv)
	{
		return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void imagesAreDownloadedOnceAndShownRoundedScaledOrResizedAsPng() throws Exception
	{
		// Served files sit under "files/" where the API is under "cgi-bin/".
		String sFiles = GlobalDataHelper.SERVER_URL.replace("cgi-bin/", "files/");
		ImageView[] aViews = runTasks(sFiles + "head1.png", sFiles + "pic1.png");
		assertEquals(64, width(aViews[0]));
		assertEquals(20, width(aViews[1]));
		assertEquals(10, ((BitmapDrawable) aViews[1].getDrawable()).getBitmap().getHeight());
		String sDetail = FileIOHelper.GetAbsFileName("detail_" + GlobalDataHelper.getLocalImageFileName(sFiles + "pic1.png"));
		ByteBuffer png = ByteBuffer.wrap(Files.readAllBytes(new File(sDetail).toPath()));
		// The first four bytes of the PNG signature; width and height sit at offsets 16 and 20 (8
		// signature bytes, then 4 for the chunk length and 4 for the IHDR type).
		assertEquals(0x89504e47, png.getInt(0));
		assertEquals(30, png.getInt(16));
		assertEquals(15, png.getInt(20));
		assertEquals(30, width(aViews[2]));

		// With the server stopped, the same sizes can come only from the local files written in
		// the first run.
		mServer.stop();
		aViews = runTasks(sFiles + "head1.png", sFiles + "pic1.png");
		assertEquals(64, width(aViews[0]));
		assertEquals(20, width(aViews[1]));
		assertEquals(30, width(aViews[2]));
	}

	@Test
	public void aMissingImageShowsNothingAndKeepsNoFile() throws Exception
	{
		String sMissing = GlobalDataHelper.SERVER_URL.replace("cgi-bin/", "files/missing.png");
		for (ImageView iv : runTasks(sMissing, sMissing)) assertNull(iv.getDrawable());
		assertFalse(FileIOHelper.IsFileExist("detail_" + GlobalDataHelper.getLocalImageFileName(sMissing)));
	}
}
