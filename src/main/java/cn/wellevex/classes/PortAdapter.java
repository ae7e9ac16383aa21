/*
 * List adapter that shows each PortClass as a row with the port name and a location line built
 * from the province, country and land names. When the list passes back an existing row view, it is
 * reused and only its texts are rewritten.
 */
package cn.wellevex.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wellevex.tideglobal.R;

import java.util.ArrayList;

public class PortAdapter extends BaseAdapter {
    private ArrayList<PortClass> dataList;
    private LayoutInflater li;
    private Context ctx;

    /**
     * Overwritten on every getView call, so these fields point to the views of the row bound most
     * recently.
     */
    ImageView img_port;
    TextView txt_port;
    TextView txt_distance;

    public PortAdapter(Context c, ArrayList<PortClass> list) {
        this.ctx = c;
        li = LayoutInflater.from(ctx);
        this.dataList = list;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(ctx, R.layout.layout_port, null);
        }

        img_port = (ImageView) view.findViewById(R.id.img_port);
        txt_port = (TextView) view.findViewById(R.id.txt_port);
        txt_distance = (TextView) view.findViewById(R.id.txt_distance);

        PortClass model = dataList.get(i);
        if (model != null) {
            txt_port.setText(model.PortName);
            // A separator follows the province and the country only when each is non-empty.
            // Example: province "", country "C" and land "L" gives "C - L". Province "P", country
            // "" and land "L" gives "P - L".
            txt_distance.setText(model.ProvinceName + (model.ProvinceName.equalsIgnoreCase("") ? "" : " - ") + model.CountryName + (model.CountryName.equalsIgnoreCase("") ? "" : " - ") + model.LandName);
        }

        return view;
    }
}
