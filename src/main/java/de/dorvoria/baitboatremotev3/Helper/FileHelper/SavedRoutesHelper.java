/*
 * Stores named routes, each an ordered list of route points that may carry an action string, in
 * one app-private file using Java object serialization. It follows the same pattern as the points
 * store: initRoutesHelper must set the Context first, getCurRoutes lazily loads a static cache,
 * and AddNewRoute mutates that cache and rewrites the file through SaveRoutes. clearRouteCache
 * discards the cache so the next access reads from disk again. Export and import move the stored
 * container to and from an external "Export" folder, and import uses a stream restricted to the
 * route classes. CheckBaitSpiralAction scans a stored route's action strings by prefix to report
 * which spiral actions it contains.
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
 * files: file: SavedRoutes container: SavedRoutesObject objects:
 * SavedRouteObject, objects: SavedRoutePointObject
 */
public class SavedRoutesHelper {
	// Define Actions for begin of action

	public static final String Action_DriveAction = "drive";
	/**
	 * Action strings are compared with startsWith, so a stored action may add text after one of
	 * these prefixes, for example after "spiral_left_".
	 */
	public static String Action_ApPause = "pause_";
	public static String Action_HopperLeft = "hopper_left";
	public static String Action_HopperRight = "hopper_right";
	public static String Action_SpiralLeft = "spiral_left_";
	public static String Action_SpiralRight = "spiral_right_";
	public static String Action_SpiralStop = "spiral_stop";
	public static String Action_LightSwitchOff = "light_switch_off";
	public static String Action_PowerLedOn = "power_led_on";
	public static String Action_OpenRight = "open_right";
	public static String Action_OpenLeft = "open_left";
	private static Context _ctx;
	private static SavedRoutesObject _curSavedRoutes;
	private static String SavedRoutes = "SavedRoutes.bin";

	public static void initRoutesHelper(Context context) {
		_ctx = context;
	}

	/**
	 * Any in-place changes to cached objects that were not saved are lost once the next
	 * getCurRoutes rereads the file.
	 */
	public static void clearRouteCache() {
		_curSavedRoutes = null;
	}

	public static SavedRoutesObject getCurRoutes() {
		if (_curSavedRoutes == null)
			_curSavedRoutes = ReadRoutes();

		return _curSavedRoutes;
	}

	/**
	 * To export
	 */
	public static void ExportSavedRoutes() {
		// Exports the file contents, not the cache; if the file is missing, an empty container is
		// written.
		SavedRoutesObject exp_routes = ReadRoutes();

		try {

			File exportDir = new File(_ctx.getExternalFilesDir(null)
					+ "/Export/");

			// Also false when the folder already exists; execution continues regardless.
			if (!exportDir.mkdirs())
				Log.e("ROUTE_EXP", "Directory not created");

			File exportFile = new File(exportDir, "ExportedRoutes.bin");

			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					new FileOutputStream(exportFile));
			objectOutputStream.writeObject(exp_routes);

			objectOutputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void ImportRoutes() {
		try {

			File exportDir = new File(_ctx.getExternalFilesDir(null)
					+ "/Export/");

			if (!exportDir.mkdirs())
				Log.e("ROUTE_EXP", "Directory not created");

			File exportFile = new File(exportDir, "ExportedRoutes.bin");

			ObjectInputStream objectInputStream = openImportStream(exportFile);
			SavedRoutesObject exportRoutes = (SavedRoutesObject) objectInputStream
					.readObject();

			// Overwrites the stored routes and the cache with the imported set, replacing rather
			// than merging.
			SaveRoutes(exportRoutes);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private static ObjectInputStream openImportStream(File file)
			throws IOException {
		// Any class in the file that is not listed here aborts the read with
		// InvalidClassException, which ImportRoutes catches as an IOException.
		final Class<?>[] allowed = { SavedRoutesObject.class,
				SavedRouteObject.class, SavedRoutePointObject.class,
				ArrayList.class, UUID.class, Date.class, GeoPoint.class };

		return new ObjectInputStream(new FileInputStream(file)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				for (Class<?> c : allowed) {
					if (c.getName().equals(desc.getName()))
						return super.resolveClass(desc);
				}
				throw new InvalidClassException(desc.getName(),
						"Unexpected class in import file");
			}
		};
	}

	/**
	 * A null argument writes the current cache; the cache is reassigned only after the write
	 * succeeds.
	 */
	public static void SaveRoutes(SavedRoutesObject sro) {
		try {
			if (sro == null)
				sro = _curSavedRoutes;

			FileOutputStream outputStream = _ctx.openFileOutput(SavedRoutes,
					Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outputStream);
			objectOutputStream.writeObject(sro);
			objectOutputStream.close();

			_curSavedRoutes = sro;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read failures are printed and replaced by an empty container, so getCurRoutes never caches a
	 * failed read as an exception.
	 */
	private static SavedRoutesObject ReadRoutes() {
		SavedRoutesObject sro = new SavedRoutesObject();

		try {
			FileInputStream inputStream = _ctx.openFileInput(SavedRoutes);
			ObjectInputStream objectInputStream = new ObjectInputStream(
					inputStream);
			sro = (SavedRoutesObject) objectInputStream.readObject();

			objectInputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return sro;
	}

	/**
	 * The route keeps the caller's list itself, so later edits to that list change the cached
	 * route too.
	 */
	public static UUID AddNewRoute(String routeName,
			ArrayList<SavedRoutePointObject> routeGeoPoints) {
		SavedRoutesObject routes = getCurRoutes();

		ArrayList<SavedRouteObject> lst = routes.getRoutes();

		SavedRouteObject sro = new SavedRouteObject();
		sro._routeName = routeName;
		sro._routeIdentifier = UUID.randomUUID();
		sro.insertedAt = new Date();
		sro.setRouteGeoPoints(routeGeoPoints);

		lst.add(sro);

		SaveRoutes(routes);
		return sro._routeIdentifier;
	}

	public enum RouteBaitSpiralInfo {
		NONE, BOTH, LEFT, RIGHT
	}

	/**
	 * Example: actions "spiral_left_2" and "spiral_stop" give LEFT, "spiral_left_1" with
	 * "spiral_right_1" gives BOTH, and a lone "spiral_stop" also gives BOTH; an unknown id or no
	 * matching actions gives NONE.
	 */
	public static RouteBaitSpiralInfo CheckBaitSpiralAction(UUID routeIdentifier) {
		SavedRouteObject route = GetRouteById(routeIdentifier);

		if (route == null)
			return RouteBaitSpiralInfo.NONE;

		// [0] spiral left, [1] spiral right, [2] spiral stop
		boolean[] flags = new boolean[3];

		for (SavedRoutePointObject spo : route.getRouteGeoPoints()) {
			if (spo.action == null)
				continue;

			if (spo.action.startsWith(Action_SpiralLeft))
				flags[0] = true;
			else if (spo.action.startsWith(Action_SpiralRight))
				flags[1] = true;

			// A separate if, so a stop flag is recorded alongside left or right flags, but it only
			// matters when neither of those is set.
			if (spo.action.startsWith(Action_SpiralStop))
				flags[2] = true;
		}

		// Left and right together win first; a stop with no side falls through to BOTH.
		if (flags[0] && flags[1])
			return RouteBaitSpiralInfo.BOTH;
		else if (flags[0])
			return RouteBaitSpiralInfo.LEFT;
		else if (flags[1])
			return RouteBaitSpiralInfo.RIGHT;
		else if (flags[2])
			return RouteBaitSpiralInfo.BOTH;

		return RouteBaitSpiralInfo.NONE;
	}

	public static SavedRouteObject GetRouteById(UUID routeIdentifier) {
		if (routeIdentifier == null)
			return null;

		SavedRoutesObject routes = getCurRoutes();
		ArrayList<SavedRouteObject> lst = routes.getRoutes();

		for (SavedRouteObject sro : lst) {
			// Routes without an identifier are skipped so compareTo is never called on null.
			if (sro._routeIdentifier == null)
				continue;

			if (sro._routeIdentifier.compareTo(routeIdentifier) == 0) {
				// Returns the live cached route, not a copy.
				return sro;
			}
		}

		return null;
	}

	/**
	 * Only builds the point with a fresh UUID; it is stored once it is part of a route passed to
	 * AddNewRoute or saved through SaveRoutes.
	 */
	public static SavedRoutePointObject CreatePointsObject(GeoPoint geoPoint,
			String action, int isAction, String description) {
		SavedRoutePointObject srpo = new SavedRoutePointObject();
		srpo.setGeoPoint(geoPoint);
		srpo._identifier = UUID.randomUUID();
		srpo.action = action;
		srpo.isAction = isAction;
		srpo.description = description;

		return srpo;
	}

	public static class SavedRoutesObject implements Serializable {
		private static final long serialVersionUID = 2348932423455L;
		private ArrayList<SavedRouteObject> routes = new ArrayList<>();

		public ArrayList<SavedRouteObject> getRoutes() {
			return routes;
		}

		public void setRoutes(ArrayList<SavedRouteObject> routes) {
			this.routes = routes;
		}
	}

	public static class SavedRouteObject implements Serializable {
		private static final long serialVersionUID = 23489055L;
		/**
		 * Starts empty so a new route can be iterated without a null check; setRouteGeoPoints
		 * replaces it by reference.
		 */
		private ArrayList<SavedRoutePointObject> routePoints = new ArrayList<>();
		public UUID _routeIdentifier;
		public String _routeName;
		public Date insertedAt;

		public SavedRouteObject() {

		}

		public ArrayList<SavedRoutePointObject> getRouteGeoPoints() {
			return routePoints;
		}

		public void setRouteGeoPoints(
				ArrayList<SavedRoutePointObject> routeGeoPoints) {
			this.routePoints = routeGeoPoints;
		}
	}

	public static class SavedRoutePointObject implements Serializable {
		private static final long serialVersionUID = 89798742L;
		public UUID _identifier;
		/**
		 * Defaults to 0 unless CreatePointsObject or a caller sets it.
		 */
		public int isAction = 0;
		public String action;
		public String description;
		public GeoPoint _geoPoint;

		public SavedRoutePointObject() {

		}

		public GeoPoint getGeoPoint() {
			return _geoPoint;
		}

		public void setGeoPoint(GeoPoint _geoPoint) {
			this._geoPoint = _geoPoint;
		}
	}
}
