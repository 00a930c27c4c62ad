/*
 * Callback that receives one block of audio samples as 16-bit values.
 */
package com.lanririx.strober;

interface AudioDataReceivedListener {
	public void onAudioDataReceived(short[] samples);
}
