/*
 * Test that SvgUtils.loadSvgFromUrl stores an avatar as a PNG per conference and reads it back
 * later. The first call fetches the initials SVG from the stub server and waits for both the cache
 * file and the drawable. The second call uses a path that the server answers with error JSON
 * rather than an SVG.
 */
package helper;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ixbenor.app.ixbenor.StubConference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SvgUtilsTest {

    @Test
    public void rendersTheInitialsAvatarAndReadsItsCachedPngLater() throws Exception {
        StubConference.reset();
        // The expected cache name is built from StubConference.ID, inside the app's external files
        // directory.
        File cached = new File(StubConference.context().getExternalFilesDir(null), "conference_conf-ixb-2026_avatar.png");
        ImageView first = new ImageView(StubConference.context());

        SvgUtils.loadSvgFromUrl(StubConference.context(), StubConference.server().url() + "avatar/initials/svg?seed=Eve%20Park", first, StubConference.ID);
        StubConference.until(() -> cached.length() > 0 && first.getDrawable() != null);

        // The second call finds the file: with the download failing, the image can only come from it.
        ImageView second = new ImageView(StubConference.context());
        SvgUtils.loadSvgFromUrl(StubConference.context(), StubConference.server().url() + "missing.svg", second, StubConference.ID);
        StubConference.until(() -> second.getDrawable() != null);
        assertTrue(second.getDrawable() instanceof BitmapDrawable);
    }
}
