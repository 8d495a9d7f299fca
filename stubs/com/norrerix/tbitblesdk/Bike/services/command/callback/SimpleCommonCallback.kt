// Stand-in for the bike SDK's callback of set commands (com.norrerix.tbitblesdk): only the result code is reported.
package com.norrerix.tbitblesdk.Bike.services.command.callback

import com.norrerix.tbitblesdk.protocol.callback.ResultCallback

class SimpleCommonCallback(val resultCallback: ResultCallback)
