package oracle.sysman.assistants.rconfig.engine;

/**
 * The user, password and role used to connect to an instance.
 */
public class Credentials
{
  private String _user;
  private String _password;
  private String _role;

  public Credentials(String user, String password, String role)
  {
    _user = user;
    _password = password;
    _role = role;
  }

  public String getUser()
  {
    return _user;
  }

  public String getPassword()
  {
    return _password;
  }

  public String getRole()
  {
    return _role;
  }
}
