/*
 * KeystoreCipher set up with the widget store's own master-key alias and envelope prefix.
 */
package app.widget;

public final class WidgetCipher extends KeystoreCipher {
    public WidgetCipher() {
        super("pelsatec_widget_storage_master_key_v1", "akws1:");
    }
}
