// Compile stand-in for ML Kit's detector type under its machine name (the type the text recognizer cache holds).
package I5;

public interface g_2 {
}
