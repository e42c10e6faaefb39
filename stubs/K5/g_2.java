// Stand-in for ML Kit's TextRecognizer under its machine name (b = process).
package K5;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.text.Text;

public interface g_2 extends I5.g_2 {
    Task<Text> b(G5.a_2 image);
}
