/*
 * Keeps a Properties copy of one file and reloads it inside props() whenever the file's
 * modification time differs from the last one seen. setProperty writes every property back and
 * records the new time, so the node's own writes cause no reload. The typed getters read fixed
 * keys, and getNodeGroup derives the group from core.id.
 */
package core;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/** The node's core.properties; it is read again when the file changes, and saved on each set. */
public class CoreConfig implements Config {
    private final File file;
    private final Properties props = new Properties();
    /**
     * -1 matches no modification time, so the first read always loads; a missing file reports 0
     * and then fails to open.
     */
    private long loaded = -1;

    public CoreConfig(File file) {
        this.file = file;
    }

    private synchronized Properties props() {
        if (file.lastModified() != loaded) {
            loaded = file.lastModified();
            // Cleared first so keys deleted from the file disappear.
            props.clear();
            try (Reader in = new FileReader(file)) {
                props.load(in);
            } catch (IOException ex) {
                throw new IllegalStateException("cannot read " + file, ex);
            }
        }
        return props;
    }

    public String getProperty(String key) {
        return props().getProperty(key);
    }

    public String getProperty(String key, String def) {
        return props().getProperty(key, def);
    }

    public synchronized void setProperty(String key, String value) {
        props().setProperty(key, value);
        try (Writer out = new FileWriter(file)) {
            props.store(out, null);
        } catch (IOException ex) {
            throw new IllegalStateException("cannot write " + file, ex);
        }
        loaded = file.lastModified();
    }

    @Override
    public String getString(String key, String def) {
        return getProperty(key, def);
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        String value = getProperty(key);
        // For example " TRUE" gives true, "yes" gives false, and an absent key gives def.
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public String getCoreId() {
        return getProperty("core.id");
    }

    public String getToken() {
        return getProperty("core.token");
    }

    public String getBrokerUrl() {
        return getProperty("broker.url");
    }

    public void setBrokerUrl(String url) {
        setProperty("broker.url", url);
    }

    public NodeGroup getNodeGroup() {
        return NodeGroups.fromCoreId(getCoreId());
    }
}
