/*
 * The app's Application as Robolectric hosts it, for the start command and the tests
 * (robolectric.properties names it). A JVM can't load Android's native libraries, so Fresco's
 * SoLoader is told so before App.onCreate runs everything else as on a phone, and Fresco is then
 * started again with its images' bytes in Java buffers instead of native memory.
 */
package phone;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.renvirix.jiangyinbusiness.App;

public class HostApp extends App {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
