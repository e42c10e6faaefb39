// Compile stand-in for an outside Flutter plugin's target under its machine name (library fragment, no job).
package g6;

public class d_2 {}
