package com.aldaza.magicmusic;

/**
 * RingTone_Common's player. That facade's startPrelisten reaches only its unimplemented stubs, so
 * nothing ever plays here and these controls do nothing.
 */
public class Player_Common
{
	private RingTone_Common ringtone;

	public Player_Common(RingTone_Common ringtone)
	{
		this.ringtone = ringtone;
	}

	public void stop()
	{
	}

	public void pause()
	{
	}

	public void play()
	{
	}
}
