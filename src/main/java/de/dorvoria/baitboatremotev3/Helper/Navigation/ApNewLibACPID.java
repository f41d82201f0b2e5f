package de.dorvoria.baitboatremotev3.Helper.Navigation;

/**
 * Rate PID with feed-forward and a low-pass filtered input. The integrator is clamped to ±imax.
 */
public class ApNewLibACPID {
    public float _kp;
    public float _ki;
    public float _kd;

    float _filt_hz;
    float _integrator;
    float _input;
    float _derivative;
    float _ff;
    float _imax;
    float _dt;
    boolean _reset_filter;


    public static float M_PI = (float)3.14159265358979323846;
    public static float M_PI_2 = M_PI * 0.5f;
    public static float M_2PI = M_PI * 2.0f;

    class PID_Info {
        public float desired;  // desired rate
        public float FF;       // feed forward component
        public float P;        // proportional component
        public float I;        // integral component
        public float D;        // derivative component
        public float AFF;      // acceleration limited FF component
    };



    // set filter frequency in Hz
    public void filt_hz(float hz)
    {
        // A negative frequency is taken as its magnitude, and the floor of 0.01 Hz keeps rc
        // finite.
        _filt_hz = Math.abs(hz);

        // sanity check _filt_hz
        _filt_hz = Math.max(_filt_hz, 0.01f);
    }



    // Constructor //////////////////////////////////////////////////////////////

    public ApNewLibACPID(float initial_p, float initial_i, float initial_d, float initial_imax, float initial_filt_hz, float dt, float ff)
    {
        _dt = dt;
        _integrator = 0;
        _input = 0;
        _derivative = 0;
        _kp = initial_p;
        _ki = initial_i;
        _kd = initial_d;
        _imax = Math.abs(initial_imax);

        filt_hz(initial_filt_hz);
        _ff = ff;
        _reset_filter = true;
    }

    public void set_dt(float dt)
    {
        _dt = dt;
    }



    PID_Info _pid_info = new PID_Info();



    void set_desired_rate(float desired) { _pid_info.desired = desired; }

    // return current integrator
    float get_integrator() { return _integrator; }

    // restore the integrator
    void set_integrator(float _i) { _integrator = _i; }

    float get_filt_alpha()
    {
        if (_filt_hz == 0) {
            return 1.0f;
        }

        // calculate alpha
        float rc = 1 / (M_2PI * _filt_hz);
        // At 10 Hz and dt 0.02, rc is about 0.0159 and alpha about 0.557. With dt 0, alpha is 0
        // and the input stays unchanged.
        return _dt / (_dt + rc);
    }


    // set input filter for all terms. Call this before calling get_pid()
    void set_input_filter_all(float input)
    {
        // After a reset the first sample is taken unfiltered and the derivative is zeroed, which
        // avoids a spike.
        if (_reset_filter) {
            _reset_filter = false;
            _input = input;
            _derivative = 0.0f;
        }

        float input_filter = get_filt_alpha();

        float error_last = _input;
        float input_delta = input_filter * (input - error_last);
        _input = error_last + input_delta;
        if (_dt > 0) {
            // With dt 0 the previous derivative is kept.
            _derivative = input_delta / _dt;
        }
    }

    // set input filter for D term. Call this before calling get_pid()
    void set_input_filter_d(float input)
    {
        if (_reset_filter) {
            _reset_filter = false;
            _derivative = 0;
        }

        if (_dt > 0) {
            float input_filter = get_filt_alpha();
            _derivative = _derivative + (input_filter * ((input - _input)/_dt - _derivative));
        }

        _input = input;
    }


    // get_p - get p term
    float get_p()
    {
        _pid_info.P = _input * _kp;
        return _pid_info.P;
    }

    // get_i - get integral term
    float get_i()
    {
        float i_out = 0;
        // The integrator only accumulates when ki and dt are both nonzero. Otherwise this returns
        // 0 even if the integrator holds a value.
        if( !(0 == _ki) && !(0 == _dt)) {
            _integrator += (_input * _ki) * _dt;
            if (_integrator < -_imax) {
                _integrator = -_imax;
            } else if (_integrator > _imax) {
                _integrator = _imax;
            }
            i_out = _integrator;
            _pid_info.I = i_out;
        }
        return i_out;
    }

    // get_d - get derivative term
    float get_d()
    {
        _pid_info.D = _kd * _derivative;
        return _pid_info.D;
    }

    // get_ff - get feed forward term
    float get_ff( float input)
    {
        // Feed-forward scales the raw argument, not the filtered input.
        _pid_info.FF = input * _ff;
        return _pid_info.FF;
    }

    // get_pi - get p and i term
    float get_pi()
    {
        return get_p() + get_i();
    }

    // get_pid - get results from pid controller
    float get_pid() {

        return get_p() + get_i() +get_d();

    }

    /**
     * This only sets a flag. State is cleared on the next set_input_filter_* call, and the
     * integrator is left alone.
     */
    void  reset_filter() { _reset_filter = true; }


    void reset_I() {
        _integrator = 0;
    }
}
