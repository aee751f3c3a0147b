/*
 * Holds the parameters sent to an engine and converts caller values on the way in. Pitch, speed
 * and volume are scaled by 5, rounded to one decimal and clamped, and voice names are mapped
 * through VoiceMap.
 */
package com.huawei.hms.mlsdk.speech;

public class SynthesisOptions
{

    public String voiceName;

    public float pitch;

    public String extraParam;

    public float speed;

    public float volume;

    public String language;

    public int compatLevel;

    public String getExtraParam()
    {
        return extraParam;
    }

    public float getPitch()
    {
        return pitch;
    }

    public float getSpeed()
    {
        return speed;
    }

    public float getVolume()
    {
        return volume;
    }

    /**
     * The sample rate is ignored; only this is returned for chaining.
     */
    public SynthesisOptions setSampleRate(int sampleRate)
    {
        return this;
    }

    public SynthesisOptions setPitch(float pitchNum)
    {

        // For example, 1.23 becomes round(61.5) = 62, then 6.2. Results are clamped to 1 through
        // 20, so 0.1 gives 0.5, raised to 1, and 5 gives 25, lowered to 20.
        float pitch = (float) (Math.round(pitchNum * 5 * 10)) / 10;
        if (pitch < 1)
        {
            this.pitch = 1;
        }
        else if (pitch > 20)
        {
            this.pitch = 20;
        }
        else
        {
            this.pitch = pitch;
        }
        return this;
    }

    public SynthesisOptions setSpeed(float speedNum)
    {
        // Clamped to 1 through 25; the default speed 1 becomes 5.0.
        float speed = (float) (Math.round(speedNum * 5 * 10)) / 10;
        if (speed < 1)
        {
            this.speed = 1;
        }
        else if (speed > 25)
        {
            this.speed = 25;

        }
        else
        {
            this.speed = speed;
        }
        return this;
    }

    public SynthesisOptions setVolume(float volumeNum)
    {
        // Clamped to 1 through 9, so caller volumes above 1.8 all give 9.
        float volume = (float) (Math.round(volumeNum * 5 * 10)) / 10;
        if (volume < 1)
        {
            this.volume = 1;
        }
        else if (volume > 9)
        {
            this.volume = 9;
        }
        else
        {
            this.volume = volume;
        }
        return this;
    }

    public SynthesisOptions setVoiceName(String voiceName)
    {

        // Public names such as Female-en become engine ids such as en-US-st-1; any other name is
        // kept as given.
        if (VoiceMap.VOICE_MAP.containsKey(voiceName))
        {
            this.voiceName = VoiceMap.VOICE_MAP.get(voiceName);
        }
        else
        {
            this.voiceName = voiceName;
        }
        return this;
    }

    public SynthesisOptions setLanguage(String language)
    {
        this.language = language;
        return this;
    }
}
