/*
 * Translates resource ids compiled into this library's R classes into the identifiers the running
 * app gives the same type and name. On first use, the singleton indexes every int field of R's
 * nested classes by value. getResourceId maps an id to its type and name, then resolves it with
 * Resources.getIdentifier in the app's package. Both the per-id result and the name lookup are
 * cached.
 */
package com.misaza.global.util;

import android.content.Context;
import android.content.res.Resources;

import com.misaza.global.R;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ResourceIds {

    /**
     * Keyed as package + "_" + type + "_" + name, for example "<package>_string_title". It is
     * shared by all callers and holds only successful lookups.
     */
    private static HashMap<String, Integer> idCache = new HashMap<String, Integer>();
    private static ResourceIds instance = null;

    private Context context;
    private String packageName;
    /**
     * Keyed by field value; when two fields share a value, only the last one indexed is kept.
     */
    private HashMap<Integer, ResourceEntry> entries = new HashMap<Integer, ResourceEntry>();
    private HashMap<Integer, Integer> resolvedIds = new HashMap<Integer, Integer>();

    static final class ResourceEntry {
        String type;
        String name;

        private ResourceEntry(String type, int entryId, String name) {
            this.type = type;
            this.name = name;
        }
    }

    /**
     * Indexes the listed classes and then R's public nested classes, so a resource type missing
     * from the list is still covered.
     */
    private ResourceIds(Context context, Class clazz, Class... classes) {
        this.context = context;
        packageName = context.getPackageName();

        if (classes != null) {
            this.indexFields(classes);
        }
        this.indexFields(clazz.getClasses());
    }

    public static int getId(Context context, int id) {
        return ResourceIds.getInstance(context).getResourceId(id);
    }

    /**
     * Throws RuntimeException when getIdentifier returns 0 for no match, so a missing name fails
     * at once instead of yielding 0.
     */
    public static int lookupId(Context context, String name, String type, String packageName) {

        Resources resources = context.getResources();
        String key = packageName + "_" + type + "_" + name;

        Integer cachedId = idCache.get(key);
        if (cachedId != null) return cachedId;

        int identifier = resources.getIdentifier(name, type, packageName);

        if (identifier <= 0) {
            throw new RuntimeException("获取资源ID失败:"
                    + "(packageName=" + packageName
                    + " type=" + type
                    + " name=" + name);
        } else {
            idCache.put(key, identifier);
        }

        return identifier;
    }

    public static synchronized ResourceIds getInstance(Context context) {
        if (instance == null) {
            synchronized (ResourceIds.class) {
                if (instance == null) {
                    // Stores the application context so the singleton holds no activity. The first
                    // caller fixes the context and package name for the whole process.
                    instance = new ResourceIds(context.getApplicationContext(),
                            R.class,
                            R.id.class,
                            R.string.class,
                            R.drawable.class,
                            R.layout.class,
                            R.color.class,
                            R.style.class,
                            R.attr.class,
                            R.styleable.class,
                            R.dimen.class
                    );
                }
            }
        }

        return instance;
    }

    private void indexFields(Class... classes) {
        for (Class c : classes) {
            String type;
            // The nested class's simple name serves as the resource type, for example R.string
            // gives "string".
            type = c.getSimpleName();
            if (type.contains("R$")) {
                type = type.substring(2);
            }
            Field[] fields = c.getDeclaredFields();

            for (Field field : fields) {
                // Skips fields that are not int, such as styleable int[] arrays, while int
                // styleable index fields are still indexed.
                if (field.getType() != int.class) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    // The field is static, so the object passed to get is ignored.
                    int entryId = (Integer) field.get(c);

                    ResourceEntry entry = new ResourceEntry(type, entryId, field.getName());
                    entries.put(entryId, entry);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ids that were never indexed come back unchanged, so callers may pass any id. An indexed id
     * is resolved once and then served from resolvedIds.
     */
    public synchronized int getResourceId(int resourceId) {
        Integer id = resolvedIds.get(resourceId);
        if (id == null) {
            ResourceEntry resourceEntry = entries.get(resourceId);
            if (resourceEntry != null) {
                int identifier = lookupId(context, resourceEntry.name, resourceEntry.type, packageName);

                resolvedIds.put(resourceId, identifier);
                return identifier;
            } else {
                return resourceId;
            }
        }
        return id.intValue();
    }
}
