/*
 * Runs login and registration from a login form as background SwingWorker tasks handed to a thread
 * pool. Login builds a UserTO from the LoginModel, sends it through ActionHandler and stores the
 * returned user. Its update step then closes the view, greets the user, sets that user on the
 * UIHsa main object, writes an access log and notifies any caller component. Registration opens a
 * fixed registration URL through the JNLP BasicService, then writes an access log and closes the
 * view.
 */
package esac.archive.hsa.cl.ui.view.panel;

import esac.archive.absi.interfaces.cl.uiskeleton.controller.thread.SwingWorker;
import esac.archive.absi.interfaces.cl.uiskeleton.model.LoginModel;
import esac.archive.absi.interfaces.cl.uiskeleton.view.AbstractLoginView;
import esac.archive.absi.interfaces.cl.uiskeleton.view.helper.ViewUtils;
import esac.archive.absi.interfaces.common.transferobjects.controls.UserTO;
import esac.archive.hsa.cl.ui.controller.UIHsa;
import esac.archive.hsa.cl.ui.helper.ActionHandler;
import esac.archive.hsa.cl.ui.helper.Constants;
import esac.archive.hsa.cl.ui.helper.HsaUtils;
import esac.archive.hsa.cl.ui.view.HsaViewUtils;

import java.awt.Component;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

public class LoginView extends AbstractLoginView {

	private static final long serialVersionUID = -3026015399676083664L;
	
	private SwingWorker workerTask;
	
	public LoginView(UIHsa mainObject) {
		super(mainObject);
	}

	public void doLoginUser() {
		// The credentials are read from the model here, when the task is created, so the worker
		// logs in with the values the form held at this moment.
		workerTask = createSwingWorkerAssociatedToLogin((UserTO) getPopulatedObject());
		HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Login User");
	}
	
	/**
	 * Builds a new UserTO on each call; the casts require the view's model to be a LoginModel,
	 * otherwise they throw ClassCastException.
	 */
	public Object getPopulatedObject() {
		return new UserTO(((LoginModel) getModel()).getUsername(),
				((LoginModel) getModel()).getPassword());
	}

	public void doRegisterUser() {
		workerTask = createSwingWorkerAssociatedToRegister();
		HsaUtils.assignTaskToThreadPool(workerTask, getParentFrame(), "Register User");
	}
	
	private SwingWorker createSwingWorkerAssociatedToLogin(final UserTO userObject) {
		return new SwingWorker() {

			public void init() {
				// The sign-in and sign-up buttons go to defaultInit here and to defaultFinish in
				// finish, so the same pair is handled at both ends of the task.
				super.defaultInit(null,	new Component[] { signInButton,	signUpButton });
			}

			public void finish() {
				super.defaultFinish(new Component[] { signUpButton,	signInButton }, null);
			}

			public void work() throws Exception {
				UserTO user = ActionHandler.doLoginUser(userObject);
				// The user returned by ActionHandler, not the typed credentials, becomes the
				// logged user that update hands to the main object.
				setLoggedUser(user);
			}

			public void update() {
				try{
					// Any failure while closing is ignored so that the welcome message, the
					// current-user assignment and the access log still run.
					close();
				}catch (Exception e) {}
				
				ViewUtils.showInfoMessage(
						"Welcome to HSA!",
						"Authentication",
						getParentFrame());
				
				((UIHsa)getMainObject()).setCurrentUser(getLoggedUser());
				((UIHsa)getMainObject()).doInsertAccessLog();
				
				// The caller component is optional; when one is set it gets postAuthentication so
				// it can run its post-login steps.
				if(getCallerComponent() != null)
					getCallerComponent().postAuthentication();
				
			}

			public void showError(Exception e) {
				HsaViewUtils.showError(e, "Login User", getParentFrame());
			}

		};
	}

	private SwingWorker createSwingWorkerAssociatedToRegister() {
		return new SwingWorker() {

			public void activateProgressBar(boolean activate) {
				((UIHsa) getMainObject()).getCastedStatusBar().showProgressBar(
						activate);
			}

			public void work() throws Exception {
				try {
					// The registration page is opened through the JNLP BasicService. If that
					// service is unavailable, the failure goes to showError.
					BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
				    // A malformed REGISTER_URL throws here and leaves work through the throws
				    // clause, just like the rethrown UnavailableServiceException.
				    URL url = new URL(Constants.REGISTER_URL);
				    bs.showDocument(url);
				    
				} catch(UnavailableServiceException ue) {
					ue.printStackTrace();
					throw ue;
				}
			}

			public void update() {
				
				((UIHsa)getMainObject()).doInsertAccessLog();
				
				close();
			}

			public void showError(Exception e) {
				HsaViewUtils.showError(e, "Register User", getParentFrame());
			}

		};
	}

}
