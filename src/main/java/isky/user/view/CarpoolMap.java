/*
 * Shows a carpool trip's start point, end point or both on a Baidu map. Coordinates arrive as
 * double extras in degrees and are scaled by 1E6 into integer GeoPoints. With both points present,
 * both markers are added and the map is centred midway between them at the "zoom_level" extra
 * (default 9). With only one point, its marker is shown at maximum zoom and the panel for the
 * missing point is hidden. The button handlers recentre the map on either point, and onDestroy
 * clears the overlays and deletes the WebView cache directory.
 */
package isky.user.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.CacheManager;
import android.widget.LinearLayout;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import isky.help.tool.CarpoolPointOverlay;

import java.io.File;
import java.util.List;

public class CarpoolMap extends MapActivity {

	private MapView mapView;
	private BMapManager bMapManager;
	private LinearLayout layoutStart;
	private LinearLayout layoutEnd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is removed before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carpool_map);
		bMapManager = new BMapManager(this);
		// The map manager is initialised and handed to initMapActivity after the layout is set and
		// before InitViews adds any overlays.
		bMapManager.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(bMapManager);
		InstantiationViews();
		InitViews();
	}
	
	private void InstantiationViews(){
		mapView = (MapView)findViewById(R.carpool_map_id.mvCarpool);
		layoutStart = (LinearLayout)findViewById(R.carpool_map_id.layoutStart);
		layoutEnd = (LinearLayout)findViewById(R.carpool_map_id.layoutEnd);
	}
	
	private void InitViews(){
		Intent intent = getIntent();
		if (intent.getBooleanExtra("hasStart", false) && intent.getBooleanExtra("hasEnd", false)){
			// Degrees become microdegrees. For example, startLati 39.9 becomes 39900000.
			GeoPoint startPoint = new GeoPoint((int) (intent.getDoubleExtra("startLati", 0.00) * 1E6),
					(int) (intent.getDoubleExtra("startLongi", 0.00) * 1E6));
			GeoPoint endPoint = new GeoPoint((int) (intent.getDoubleExtra("endLati", 0.00) * 1E6),
					(int) (intent.getDoubleExtra("endLongi", 0.00) * 1E6));
			// Integer midpoint. For example, latitudes 39900000 and 40100000 give 40000000.
			GeoPoint mapCenter = new GeoPoint((startPoint.getLatitudeE6() + endPoint.getLatitudeE6()) / 2,
					(startPoint.getLongitudeE6() + endPoint.getLongitudeE6()) / 2);
			AddMutiOverlay(startPoint, endPoint, mapCenter);
		}
		else{
			if (intent.getBooleanExtra("hasStart", false)){
				GeoPoint startPoint = new GeoPoint((int) (intent.getDoubleExtra("startLati", 0.00) * 1E6),
						(int) (intent.getDoubleExtra("startLongi", 0.00) * 1E6));
				AddOverlay(startPoint, R.drawable.start_point);
			}else{
				// Hides the start panel when the intent carries no start point.
				layoutStart.setVisibility(View.GONE);
			}
			if (intent.getBooleanExtra("hasEnd", false)){
				GeoPoint endPoint = new GeoPoint((int) (intent.getDoubleExtra("endLati", 0) * 1E6),
						(int) (intent.getDoubleExtra("endLongi", 0) * 1E6));
				AddOverlay(endPoint, R.drawable.end_point);
			}else{
				layoutEnd.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Public and taking a View, which is the signature a layout's onClick attribute calls.
	 */
	public void CloseMapWindow(View v){
		this.finish();
	}
	
	public void CenterInStart(View v){
		Intent intent = getIntent();
		// The extras are read again on each press. With no start extra, the 0.00 defaults give the
		// point (0, 0).
		GeoPoint startPoint = new GeoPoint((int) (intent.getDoubleExtra("startLati", 0.00) * 1E6),
				(int) (intent.getDoubleExtra("startLongi", 0.00) * 1E6));
		this.setMapCenter(startPoint);
	}
	public void CenterInEnd(View v){
		Intent intent = getIntent();
		GeoPoint endPoint = new GeoPoint((int) (intent.getDoubleExtra("endLati", 0) * 1E6),
				(int) (intent.getDoubleExtra("endLongi", 0) * 1E6));
		this.setMapCenter(endPoint);
	}
	
	private void setMapCenter(GeoPoint point){
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(mapView.getMaxZoomLevel());
	}
	
	/**
	 * Adds one marker and then centres on it at maximum zoom.
	 */
	private void AddOverlay(GeoPoint point, int picResource){
		CarpoolPointOverlay mapLayer = new CarpoolPointOverlay(point,
				BitmapFactory.decodeResource(this.getResources(), picResource));
		List<Overlay> o = mapView.getOverlays();
		o.add(mapLayer);
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(mapView.getMaxZoomLevel());
	}
	
	private void AddMutiOverlay(GeoPoint startPoint, GeoPoint endPoint, GeoPoint centerPoint){
		CarpoolPointOverlay startLayer = new CarpoolPointOverlay(startPoint,
				BitmapFactory.decodeResource(this.getResources(), R.drawable.start_point));
		CarpoolPointOverlay endLayer = new CarpoolPointOverlay(endPoint,
				BitmapFactory.decodeResource(this.getResources(), R.drawable.end_point));
		List<Overlay> o = mapView.getOverlays();
		o.add(startLayer);
		o.add(endLayer);
		mapView.getController().setCenter(centerPoint);
		// The zoom comes from the caller, defaulting to 9, so that both markers can fit, unlike
		// the maximum zoom used for a single point.
		mapView.getController().setZoom(this.getIntent().getIntExtra("zoom_level", 9));
	}
	
	@Override
	public void onDestroy(){
		mapView.getOverlays().clear();
		mapView = null;
				
		// Deletes only the direct entries of the cache directory. File.delete does not remove a
		// non-empty directory, so the final delete succeeds only once the directory is empty.
		File file = CacheManager.getCacheFileBaseDir();
		if (file != null && file.exists() && file.isDirectory()){
		    for (File item : file.listFiles()){
		        item.delete();
		    }
		    file.delete();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
