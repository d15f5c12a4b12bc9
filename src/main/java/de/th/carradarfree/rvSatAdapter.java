/*
 * Binds a list of GNSSsatellite objects to rows, one sat_row view per entry, formatting each value
 * into text. The constructor keeps the caller's list itself, so changes to it show only after a
 * notify call on this adapter.
 */
package de.th.carradarfree;

import android.content.Context;
import android.location.GnssStatus;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per satellite: constellation, id, C/N0, fix use, azimuth and elevation.
 */
public class rvSatAdapter extends RecyclerView.Adapter<rvSatAdapter.ViewHolder> {
    /**
     * The same list object the caller passed; getItemCount and onBindViewHolder read it directly.
     */
    private final List<GNSSsatellite> satList;
    private final Context ctx;

    public rvSatAdapter(List<GNSSsatellite> satList, Context ctx) {
        this.satList = satList;
        this.ctx = ctx;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take the parent's layout
        // parameters while RecyclerView attaches it.
        View view = LayoutInflater.from(ctx).inflate(R.layout.sat_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GNSSsatellite sat = satList.get(position);
        holder.tv_name.setText(constellationName(sat.getConstellationType()));
        holder.tv_id.setText(String.valueOf(sat.getPrn()));
        // String.format without a Locale uses the device default, so 38.5 can show as 38,5 on some
        // devices.
        holder.tv_cn0.setText(String.format("%.1f dB-Hz", sat.getCn0()));
        holder.tv_fix.setText(sat.isUsedInFix() ? "Fix" : "-");
        holder.tv_azimuth.setText(String.format("Az %.0f°", sat.getAzimuth()));
        holder.tv_elevation.setText(String.format("El %.0f°", sat.getElevation()));
    }

    @Override
    public int getItemCount() {
        return satList.size();
    }

    /**
     * Maps GnssStatus constellation constants to display names; any other value, including
     * CONSTELLATION_UNKNOWN, shows as unknown.
     */
    private String constellationName(int type) {
        switch (type) {
            case GnssStatus.CONSTELLATION_GPS:
                return "GPS";
            case GnssStatus.CONSTELLATION_SBAS:
                return "SBAS";
            case GnssStatus.CONSTELLATION_GLONASS:
                return "GLONASS";
            case GnssStatus.CONSTELLATION_QZSS:
                return "QZSS";
            case GnssStatus.CONSTELLATION_BEIDOU:
                return "BeiDou";
            case GnssStatus.CONSTELLATION_GALILEO:
                return "Galileo";
            case GnssStatus.CONSTELLATION_IRNSS:
                return "IRNSS";
            default:
                return "unknown";
        }
    }

    /**
     * Looks up the six TextViews once per row view, so binding does not search the view hierarchy
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_id, tv_cn0, tv_fix, tv_azimuth, tv_elevation;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_sat_name);
            tv_id = itemView.findViewById(R.id.tv_sat_id);
            tv_cn0 = itemView.findViewById(R.id.tv_sat_cn0);
            tv_fix = itemView.findViewById(R.id.tv_sat_fix);
            tv_azimuth = itemView.findViewById(R.id.tv_sat_azimuth);
            tv_elevation = itemView.findViewById(R.id.tv_sat_elevation);
        }
    }
}
