/*
 * Offers Java Sound one synthesizer device that accepts every MIDI message and discards it, so
 * code that opens and starts MIDI playback runs on a machine without sound hardware. The provider
 * reports a single device description and hands out a new Port per request. Each Port is both the
 * synthesizer and its own receiver, and it only tracks whether it is open.
 */
import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for the phone's MIDI synthesizer, for machines without a sound device: it takes every
 * message and plays nothing, so that the game's players can be created and started. Phone selects
 * it through the javax.sound.midi.Synthesizer property.
 */
public class SilentMidiOut extends MidiDeviceProvider {
  /**
   * The empty subclass is needed because MidiDevice.Info's constructor is protected. Its name is
   * what the provider#name form of the javax.sound.midi.Synthesizer property matches.
   */
  static final MidiDevice.Info INFO = new MidiDevice.Info("Silent MIDI out", "tests", "plays nothing", "1") {};

  public MidiDevice.Info[] getDeviceInfo() {
    return new MidiDevice.Info[] {INFO};
  }

  public MidiDevice getDevice(MidiDevice.Info info) {
    // The requested info is not checked, and each call yields a separate Port with its own open
    // flag.
    return new Port();
  }

  static class Port implements Synthesizer, Receiver {
    boolean open;

    public MidiDevice.Info getDeviceInfo() {
      return INFO;
    }

    public void open() {
      open = true;
    }

    public void close() {
      open = false;
    }

    public boolean isOpen() {
      return open;
    }

    public long getMicrosecondPosition() {
      // -1 tells callers that timestamps are not supported, while getMaxReceivers' -1 means no
      // limit.
      return -1;
    }

    public int getMaxReceivers() {
      return -1;
    }

    public int getMaxTransmitters() {
      return 0;
    }

    /**
     * Returning itself makes every message a caller sends end in the empty send below.
     */
    public Receiver getReceiver() {
      return this;
    }

    public List<Receiver> getReceivers() {
      return Collections.<Receiver>singletonList(this);
    }

    public Transmitter getTransmitter() throws MidiUnavailableException {
      // No transmitters are offered, which matches getMaxTransmitters' 0.
      throw new MidiUnavailableException("output only");
    }

    public List<Transmitter> getTransmitters() {
      return Collections.emptyList();
    }

    public void send(MidiMessage message, long timeStamp) {
    }

    public int getMaxPolyphony() {
      return 0;
    }

    public long getLatency() {
      return 0;
    }

    /**
     * No channels, voices, instruments or soundbank are offered, so every loading request reports
     * false.
     */
    public MidiChannel[] getChannels() {
      return new MidiChannel[0];
    }

    public VoiceStatus[] getVoiceStatus() {
      return new VoiceStatus[0];
    }

    public boolean isSoundbankSupported(Soundbank soundbank) {
      return false;
    }

    public boolean loadInstrument(Instrument instrument) {
      return false;
    }

    public void unloadInstrument(Instrument instrument) {
    }

    public boolean remapInstrument(Instrument from, Instrument to) {
      return false;
    }

    public Soundbank getDefaultSoundbank() {
      return null;
    }

    public Instrument[] getAvailableInstruments() {
      return new Instrument[0];
    }

    public Instrument[] getLoadedInstruments() {
      return new Instrument[0];
    }

    public boolean loadAllInstruments(Soundbank soundbank) {
      return false;
    }

    public void unloadAllInstruments(Soundbank soundbank) {
    }

    public boolean loadInstruments(Soundbank soundbank, Patch[] patches) {
      return false;
    }

    public void unloadInstruments(Soundbank soundbank, Patch[] patches) {
    }
  }
}
