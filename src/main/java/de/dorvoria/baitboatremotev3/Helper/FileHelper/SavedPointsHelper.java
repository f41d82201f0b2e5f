/*
 * Keeps a list of named map points in memory and stores it in one app-private file using Java
 * object serialization. initPointsHelper must run first, because every read and write goes through
 * the stored Context. getSavedPoints loads the file once into a static cache, which is then shared
 * by all callers. Add, update and delete change that cached list in place and then rewrite the
 * whole file through SavePoints. Export copies the stored container to an external "Export"
 * folder, and import reads that copy back through a class-restricted stream and makes it the
 * current data.
 */
package de.dorvoria.baitboatremotev3.Helper.FileHelper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.osmdroid.util.GeoPoint;

/**
 * files: file: SavedPointsFile container: SavePointsContainer
 * objects: SavedPointObject
 */
public class SavedPointsHelper
{

    /**
     * Set only by initPointsHelper; every file method dereferences it.
     */
    private static Context _ctx;
    /**
     * Null until the first getSavedPoints or SavePoints; after that, callers receive and mutate
     * this same instance.
     */
    private static SavePointsContainer _curSavedPoints;
    private static String SavedPointsFile = "SavedPoints.bin";

    /**
     * Removes only the first point whose identifier matches, then persists the cache; an
     * identifier with no match changes nothing and writes nothing.
     */
    public static void DeletePointByIdentifier(UUID identifier)
    {
        SavePointsContainer container = getSavedPoints();
        ArrayList<SavedPointObject> lst = container.getSavedPoints();

        // Stopping right after the removal avoids reading indices that the removal has shifted.
        for (int i = 0; i <= lst.size() - 1; i++)
        {
            if (lst.get(i)._identifier.equals(identifier))
            {
                lst.remove(i);
                // Passing null saves the cached container, which is the same object the list was
                // taken from.
                SavePoints(null);
                break;
            }
        }
    }

    public static void initPointsHelper(Context context)
    {
        _ctx = context;
    }

    public static SavePointsContainer getSavedPoints()
    {
        // ReadPoints falls back to an empty container when reading fails, so a missing file on
        // first run gives an empty list.
        if (_curSavedPoints == null)
        {
            _curSavedPoints = ReadPoints();
        }

        return _curSavedPoints;
    }

    /**
     * To export
     */
    public static void ExportSavedPoints()
    {
        // Exports what is on disk, not the in-memory cache; if the private file is missing, an
        // empty container is exported.
        SavePointsContainer exp_container = ReadPoints();

        try
        {
            File exportDir = new File(_ctx.getExternalFilesDir(null) + "/Export/");

            // mkdirs also returns false when the folder already exists, so this logs on every call
            // after the first, and the code carries on either way.
            if (!exportDir.mkdirs())
            {
                Log.e("ROUTE_EXP", "Directory not created");
            }

            File exportFile = new File(exportDir, "ExportedPoints.bin");

            // A plain FileOutputStream truncates any earlier export at this path.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(exportFile));
            objectOutputStream.writeObject(exp_container);

            objectOutputStream.close();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void ImportSavedPoints()
    {
        try
        {
            File exportDir = new File(_ctx.getExternalFilesDir(null) + "/Export/");

            if (!exportDir.mkdirs())
            {
                Log.e("ROUTE_EXP", "Directory not created");
            }

            File exportFile = new File(exportDir, "ExportedPoints.bin");

            // Any class outside the allowed list makes this throw InvalidClassException, which the
            // IOException handler below catches.
            ObjectInputStream objectInputStream = openImportStream(exportFile);
            SavePointsContainer exportCon = (SavePointsContainer) objectInputStream.readObject();

            // Replaces both the stored file and the cache with the imported container, so the
            // earlier points are dropped rather than merged.
            SavePoints(exportCon);

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (StreamCorruptedException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * resolveClass runs for each class descriptor in the stream before that class's objects are
     * built, so a name that is not an exact match for an allowed class stops the read.
     */
    private static ObjectInputStream openImportStream(File file) throws IOException
    {
        final Class<?>[] allowed = {SavePointsContainer.class, SavedPointObject.class, ArrayList.class,
                UUID.class, Date.class, GeoPoint.class};

        return new ObjectInputStream(new FileInputStream(file))
        {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                for (Class<?> c : allowed)
                {
                    if (c.getName().equals(desc.getName()))
                    {
                        return super.resolveClass(desc);
                    }
                }
                throw new InvalidClassException(desc.getName(), "Unexpected class in import file");
            }
        };
    }

    /**
     * A null argument means "write the current cache"; MODE_PRIVATE overwrites the previous file
     * completely.
     */
    public static void SavePoints(SavePointsContainer SavedPoints)
    {
        try
        {
            if (SavedPoints == null)
            {
                SavedPoints = _curSavedPoints;
            }

            FileOutputStream outputStream = _ctx.openFileOutput(SavedPointsFile, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(SavedPoints);
            objectOutputStream.close();

            // Reached only after a successful write; on an exception the cache keeps its previous
            // reference.
            _curSavedPoints = SavedPoints;

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Every failure, including a changed serialVersionUID, is printed and turned into an empty
     * container instead of an exception.
     */
    private static SavePointsContainer ReadPoints()
    {
        SavePointsContainer sc = new SavePointsContainer();

        try
        {
            FileInputStream inputStream = _ctx.openFileInput(SavedPointsFile);
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
            sc = (SavePointsContainer) objectInputStream.readObject();

            objectInputStream.close();

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (StreamCorruptedException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return sc;
    }

    /**
     * The point gets a fresh random UUID and the current time, is appended to the cached list, and
     * the whole container is saved; callers keep the returned id for later lookups.
     */
    public static UUID AddNewPoint(String pointName, GeoPoint geoPoint)
    {
        SavePointsContainer container = getSavedPoints();
        ArrayList<SavedPointObject> lst = container.getSavedPoints();

        SavedPointObject spo = new SavedPointObject();
        spo.pointName = pointName;
        spo._identifier = UUID.randomUUID();
        spo.dateInsert = new Date();
        spo.setGeoPoint(geoPoint);

        lst.add(spo);

        SavePoints(container);
        return spo._identifier;
    }

    /**
     * Updates name, position and date of the matching point and saves.
     * Always returns null.
     */
    public static SavedPointObject UpdatePointById(UUID identifier, String pointName, GeoPoint geoPoint)
    {
        if (identifier == null)
            return null;

        SavePointsContainer container = getSavedPoints();
        ArrayList<SavedPointObject> lst = container.getSavedPoints();

        // The loop does not stop at the first match, so every point carrying this identifier is
        // updated, and the file is rewritten once per match.
        for (SavedPointObject spo : lst)
        {
            if (spo == null)
                continue;

            if (spo._identifier.compareTo(identifier) == 0)
            {
                spo.pointName = pointName;
                spo.setGeoPoint(geoPoint);
                // dateInsert is overwritten with the time of this update.
                spo.dateInsert = new Date();
                SavePoints(container);
            }
        }



        return null;
    }

    /**
     * Returns the live cached object, so changes to it alter the cache but reach the file only on
     * a later SavePoints.
     */
    public static SavedPointObject GetPointById(UUID identifier)
    {
        if (identifier == null)
            return null;

        SavePointsContainer container = getSavedPoints();
        ArrayList<SavedPointObject> lst = container.getSavedPoints();

        for (SavedPointObject spo : lst)
        {
            if (spo == null)
                continue;

            if (spo._identifier.compareTo(identifier) == 0)
            {
                return spo;
            }
        }

        return null;
    }

    public static class SavePointsContainer implements Serializable
    {
        /**
         * Changing this value makes existing files fail to deserialize, and ReadPoints then yields
         * an empty list.
         */
        private static final long serialVersionUID = 2223489055L;
        public UUID _containerId;
        private ArrayList<SavedPointObject> savedPoints = new ArrayList<>();

        public ArrayList<SavedPointObject> getSavedPoints()
        {
            return savedPoints;
        }

        public void setSavedPoints(ArrayList<SavedPointObject> savedPoints)
        {
            // Stores the caller's list by reference.
            this.savedPoints = savedPoints;
        }
    }

    public static class SavedPointObject implements Serializable
    {
        private static final long serialVersionUID = 8229798742L;
        public UUID _identifier;
        public String pointName;
        public GeoPoint _geoPoint;
        public Date dateInsert;

        public SavedPointObject()
        {

        }

        public GeoPoint getGeoPoint()
        {
            return _geoPoint;
        }

        public void setGeoPoint(GeoPoint _geoPoint)
        {
            this._geoPoint = _geoPoint;
        }
    }
}
