package standin.arviewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evbevel.sdk.ARviewer.Types.ECUser;
import com.evbevel.sdk.ARviewer.Types.GenericLayer;
import com.evbevel.sdk.ARviewer.Types.GeoNode;
import com.evbevel.sdk.ARviewer.Utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AR viewer, the camera app that answers "com.evbevel.apps.ARviewer.VIEWER"
 * (another app, not rebuilt): instead of drawing the nodes of the LAYER extra over the camera
 * picture it lists them, and a tap on one opens its code dialog as the viewer does.
 */
public class ViewerActivity extends Activity {

    private final List<GeoNode> mNodes = new ArrayList<GeoNode>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GenericLayer layer = (GenericLayer) getIntent().getSerializableExtra("LAYER");
        List<String> names = new ArrayList<String>();
        if (layer != null && layer.getNodes() != null) {
            for (GeoNode node : layer.getNodes()) {
                mNodes.add(node);
                names.add(nameOf(node));
            }
        }

        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeoNode node = mNodes.get(position);
                Utilities.displayCodeDialog(ViewerActivity.this, nameOf(node), node.getId());
            }
        });
        setContentView(listView);
    }

    private static String nameOf(GeoNode node) {
        return (node instanceof ECUser) ? ((ECUser) node).getmName() : String.valueOf(node.getId());
    }
}
