// Stand-in for the bike SDK's state callback (com.norrerix.tbitblesdk); Java, as the app overrides it with BikeState? and uses it as BikeState.
package com.norrerix.tbitblesdk.Bike.services.command.callback;

import com.norrerix.tbitblesdk.Bike.model.BikeState;

public interface StateCallback {
    void onStateUpdated(BikeState state);
}
